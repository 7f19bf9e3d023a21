/*
 * Mutable holder used both for quote categories and for quotes; id, name and imageName are kept
 * exactly as given, with no checks.
 */
package com.jalvivan.photo.pe.naam.likhe.model;

/** A quote or a quote category: id, text or name, and the category's image name. */
public class QuoteItem {

    private String id, name, imageName;

    /**
     * Nulls are stored as they come, and the getters return them unchanged.
     */
    public QuoteItem(String id, String name, String imageName) {
        this.id = id;
        this.name = name;
        this.imageName = imageName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
