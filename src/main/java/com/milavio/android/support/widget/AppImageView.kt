/*
 * Sends every image load for this view through the shared ImageLoaderManager, so the strategy
 * installed at start-up decides how path is fetched and shown.
 */
package com.milavio.android.support.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.milavio.android.support.imageLoader.ImageLoaderManager

/**
 * An ImageView that loads a remote URL or a local file path through ImageLoaderManager.
 */
open class AppImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * ImageLoaderManager.init must have run first, or reading its strategy throws.
     */
    fun loadImage(path: String) {
        ImageLoaderManager.getInstance().showImage(this, path)
    }

    fun loadImage(path: String, @DrawableRes placeholderResId: Int, @DrawableRes failureResId: Int) {
        ImageLoaderManager.getInstance().showImage(this, path, placeholderResId, failureResId)
    }
}
