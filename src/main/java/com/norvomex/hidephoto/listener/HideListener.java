/*
 * Callbacks that HideFilesTask makes from onPostExecute: the moved items with their new paths,
 * then any error message.
 */
package com.norvomex.hidephoto.listener;

import com.norvomex.hidephoto.custompicturesgallery.ImageItem;

import java.util.ArrayList;

public interface HideListener {
    void onHideError(String error);

    void onHideSuccess(ArrayList<ImageItem> items, ArrayList<String> newPaths);
}
