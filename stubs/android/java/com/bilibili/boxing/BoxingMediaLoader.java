/*
 * Stand-in for the boxing image picker, written for this project.
 * Singleton holding the app's IBoxingMediaLoader; the picker loads thumbnails through it.
 */
package com.bilibili.boxing;

import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

public class BoxingMediaLoader {

    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();

    private IBoxingMediaLoader mLoader;

    private BoxingMediaLoader() {
    }

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        mLoader = loader;
    }

    public void displayThumbnail(ImageView img, String absPath, int width, int height) {
        if (mLoader == null) {
            throw new IllegalStateException("BoxingMediaLoader.init must be called first");
        }
        mLoader.displayThumbnail(img, absPath, width, height);
    }
}
