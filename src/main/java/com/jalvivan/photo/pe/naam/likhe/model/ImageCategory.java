/*
 * Keeps one image-quote category's id, name, thumbnail address and image count as immutable
 * strings.
 */
package com.jalvivan.photo.pe.naam.likhe.model;

/** One category of the image-quote feed; its list image is the thumbnail. */
public class ImageCategory {

    private final String categoryId, categoryName, imageThumb, wallpaperCount;

    /**
     * categoryImage is accepted but not stored, so getImageUrl returns the thumbnail; the count
     * stays a string exactly as given.
     */
    public ImageCategory(String cid, String categoryName, String categoryImage, String categoryImageThumb, String totalWallpaper) {
        this.categoryId = cid;
        this.categoryName = categoryName;
        this.imageThumb = categoryImageThumb;
        this.wallpaperCount = totalWallpaper;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getWallpaperCount() {
        return wallpaperCount;
    }

    public String getImageUrl() {
        return imageThumb;
    }
}
