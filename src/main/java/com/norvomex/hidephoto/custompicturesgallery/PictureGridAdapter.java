/*
 * Reuses VideoGridAdapter's grid cells and check boxes for pictures, and only hides the play icon
 * in each cell when showPlayButton is false.
 */
package com.norvomex.hidephoto.custompicturesgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.custovideogallery.VideoGridAdapter;

import java.util.List;

/**
 * VideoGridAdapter's check-box grid; the play icon is hidden unless showPlayButton.
 */
public class PictureGridAdapter extends VideoGridAdapter {
    boolean showPlayButton;

    public PictureGridAdapter(Context context, List<ImageItem> items, boolean showPlayButton) {
        super(context, items);
        this.showPlayButton = showPlayButton;
    }

    /**
     * Forwards to VideoGridAdapter.setCheckVisibility under a public name.
     */
    public void setCheckboxVisibility(int visibility) {
        setCheckVisibility(visibility);
    }

    @Override
    public View getView(int index, View v, ViewGroup parent) {
        // showPlayButton never changes after construction, so hiding the icon on every call also
        // covers recycled cells.
        v = super.getView(index, v, parent);
        if (!showPlayButton)
            v.findViewById(R.id.ivPlaybtn).setVisibility(View.GONE);
        return v;
    }
}
