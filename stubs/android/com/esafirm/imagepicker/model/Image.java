// Stand-in for the image picker library, which the package registry does not serve. Written
// from the app's calls: the picked image's file path and file name.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;
    private final String name;

    public Image(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
