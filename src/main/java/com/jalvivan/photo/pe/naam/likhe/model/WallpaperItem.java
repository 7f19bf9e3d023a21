/*
 * Holds one image-quote entry's id, full image address, thumbnail address and view count as
 * immutable strings.
 */
package com.jalvivan.photo.pe.naam.likhe.model;

/** One image of the image-quote feed. */
public class WallpaperItem {

    private final String id, imageUrl, thumbUrl, totalViews;

    /**
     * cid and categoryName are accepted but dropped, so only the four fields above are kept.
     */
    public WallpaperItem(String id, String cid, String wallpaperImage, String thumbImage, String categoryName, String totalViews) {
        this.id = id;
        this.imageUrl = wallpaperImage;
        this.thumbUrl = thumbImage;
        this.totalViews = totalViews;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTotalViews() {
        return totalViews;
    }
}
