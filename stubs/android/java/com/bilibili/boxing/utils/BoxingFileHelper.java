/*
 * Stand-in for the boxing image picker, written for this project.
 * Only getCacheDir: the app's cache folder "boxing" (created), or null when it cannot be made.
 */
package com.bilibili.boxing.utils;

import android.content.Context;

import java.io.File;

public class BoxingFileHelper {

    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "boxing");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
