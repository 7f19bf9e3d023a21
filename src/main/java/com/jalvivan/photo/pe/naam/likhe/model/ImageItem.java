/*
 * Wraps one file name from the online image server's list; setFileName can change it.
 */
package com.jalvivan.photo.pe.naam.likhe.model;

/** One file of the online image server's list. */
public class ImageItem {

    private String fileName;

    public ImageItem(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
