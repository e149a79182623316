/*
 * Stand-in for the boxing image picker, written for this project.
 * The crop engine the app supplies (BoxingCrop.init). The picker calls onStartCrop with itself as
 * the context and a null fragment, and hands the result it gets for requestCode to onCropFinish,
 * which returns the cropped file's Uri (or null when cropping failed or was cancelled).
 */
package com.bilibili.boxing.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.BoxingCropOption;

public interface IBoxingCrop {
    void onStartCrop(Context context, Fragment fragment, BoxingCropOption cropConfig, String path, int requestCode);

    Uri onCropFinish(int resultCode, Intent data);
}
