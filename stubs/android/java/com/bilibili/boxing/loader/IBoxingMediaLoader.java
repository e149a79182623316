/*
 * Stand-in for the boxing image picker, written for this project.
 * The image-loading engine the app supplies (BoxingMediaLoader.init); the picker shows its grid
 * thumbnails with it.
 */
package com.bilibili.boxing.loader;

import android.widget.ImageView;

public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, String absPath, int width, int height);

    void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback);
}
