/*
 * Stand-in for the boxing image picker, written for this project.
 * Singleton holding the app's IBoxingCrop; the picker starts and finishes cropping through it.
 */
package com.bilibili.boxing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;

public class BoxingCrop {

    private static final BoxingCrop INSTANCE = new BoxingCrop();

    private IBoxingCrop mCrop;

    private BoxingCrop() {
    }

    public static BoxingCrop getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingCrop crop) {
        mCrop = crop;
    }

    public void onStartCrop(Context context, Fragment fragment, BoxingCropOption cropConfig, String path, int requestCode) {
        if (mCrop == null) {
            throw new IllegalStateException("BoxingCrop.init must be called first");
        }
        mCrop.onStartCrop(context, fragment, cropConfig, path, requestCode);
    }

    public Uri onCropFinish(int resultCode, Intent data) {
        if (mCrop == null) {
            throw new IllegalStateException("BoxingCrop.init must be called first");
        }
        return mCrop.onCropFinish(resultCode, data);
    }
}
