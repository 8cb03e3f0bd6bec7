package com.valderen.turkeywallpaper;

/**
 * Shared constants; only FOLDER_NAME is read.
 */
public class Constant {

    static int count;
    /**
     * WallpaperView rebuilds the downloaded file path from this name, so both sides must agree.
     */
    static String FOLDER_NAME="Car_Folder";
}
