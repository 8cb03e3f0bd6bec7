/*
 * Holds one wallpaper image URL string, which the adapter reads through getImages.
 */
package com.valderen.turkeywallpaper;

public class Model {

    String Images;

    public Model(String images) {
        Images = images;
    }

    public String getImages() {
        return Images;
    }

    public void setImages(String images) {
        Images = images;
    }
}
