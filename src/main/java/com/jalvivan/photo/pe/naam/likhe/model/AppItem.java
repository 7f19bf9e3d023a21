/*
 * Holds one promoted app's name, package name and icon address as immutable values read through
 * getters; the app lists in AppConstants hold items of this type.
 */
package com.jalvivan.photo.pe.naam.likhe.model;

/** One promoted app: its name, Play package name and icon address. */
public class AppItem {

    private final String name, packageName, iconUrl;

    public AppItem(String name, String packageName, String iconUrl) {
        this.name = name;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
