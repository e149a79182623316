/*
 * Callback receiving either a loaded Bitmap or a failure signal.
 */
package com.milavio.android.support.imageLoader

import android.graphics.Bitmap

/**
 * 获取到Bitmap的回调
 */
interface OnGetBitmapListener {

    fun onSuccess(bitmap: Bitmap)

    fun onFailure()
}
