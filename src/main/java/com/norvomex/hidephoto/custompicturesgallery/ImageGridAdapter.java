/*
 * Shows one grid cell per album, with the album name, its image count and its newest image as the
 * thumbnail. Each getView call runs countImages, which queries MediaStore and writes thumbPath,
 * and the Glide call right after reads that field, so the two steps share state and must run in
 * that order. Every cell gets fixed layout params built once in the constructor, sized so two
 * square cells fit across the screen width.
 */
package com.norvomex.hidephoto.custompicturesgallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvomex.hidephoto.AppConfig;
import com.norvomex.hidephoto.R;

import java.util.List;

@SuppressLint("NewApi")
public class ImageGridAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    boolean multiSelect;
    List<ImageItem> items;
    String thumbPath;
    /**
     * Read from AppConfig when the adapter is created; the constructor replaces any value below 1
     * with 720 by 1280.
     */
    int screenWidth = AppConfig.screenWidth;
    int screenHeight = AppConfig.screenHeight;
    LayoutParams itemParams, labelParams;


    public ImageGridAdapter(Context context, List<ImageItem> items, boolean multiselect) {

        this.items = items;
        this.multiSelect = multiselect;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        screenWidth = screenWidth < 1 ? 720 : screenWidth;
        screenHeight = screenHeight < 1 ? 1280 : screenHeight;
        // The cell side is half the screen width minus 30 px, for example 720 / 2 - 30 = 330 px;
        // the label below it has the same width and is 40 dp tall.
        itemParams = new LayoutParams(screenWidth / 2 - 30, screenWidth / 2 - 30);
        itemParams.gravity = Gravity.CENTER;
        labelParams = new LayoutParams(screenWidth / 2 - 30, DensityUtils.dpToPx(this.context, 40));
        labelParams.gravity = Gravity.CENTER;

    }

    /**
     * Returns how many images the named album holds, or 0 on no rows or any exception. It also
     * stores the newest image's path in thumbPath, or null when there is none.
     */
    private int countImages(String albumName) {
        int result = 0;
        thumbPath = null;
        try {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    "bucket_display_name = ?", new String[]{albumName},
                    "datetaken DESC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                result = cursor.getCount();
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the item id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A new view is inflated only when no recycled one is passed in; its layout params,
        // typeface and scale type are set once, and the holder is kept in the view's tag for
        // reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.raw_item_folders, null);

            holder = new ViewHolder();
            holder.thumbView = (ImageView) view.findViewById(R.id.ivAlbumThumb);
            holder.thumbView.setLayoutParams(itemParams);
            holder.nameView = (TextView) view.findViewById(R.id.tvAlbumName);
            holder.nameView.setTypeface(AppConfig.typeface);
            holder.thumbView.setScaleType(ScaleType.CENTER_CROP);
            holder.nameView.setLayoutParams(labelParams);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        String label = items.get(position).fileName;
        // Names longer than 12 characters are cut and marked, so "HolidayPictures" becomes
        // "HolidayPictu..", while a 12-character name is shown whole.
        label = label.length() > 12 ? label.substring(0, 12) + ".." : label;
        // countImages also stores the newest image of the album in thumbPath
        holder.nameView.setText(label + " (" + countImages(items.get(position).fileName) + ")");
        // Loads the thumbPath written by the countImages call just above; if these lines were
        // swapped, a cell would show the previous cell's thumbnail.
        Glide.with(context).load(thumbPath).crossFade().fitCenter().placeholder(R.drawable.image_album).into(holder.thumbView);
        return view;
    }

    /**
     * Holds the looked-up child views so a recycled cell skips the findViewById calls.
     */
    private class ViewHolder {
        ImageView thumbView;
        TextView nameView;
    }
}
