/*
 * Mutable record for one media file, holding its path, display name and selected, enabled and
 * cached flags, with accessors for the selection flag.
 */
package com.norvomex.hidephoto.custompicturesgallery;

public class ImageItem {
    public String path, fileName;
    public boolean selected, enabled, cached;

    public ImageItem(String path, boolean enabled, String fileName, boolean fileCached) {
        this.path = path;
        this.enabled = enabled;
        this.fileName = fileName;
        this.cached = fileCached;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

}
