/*
 * Process-wide holder of one ImageLoaderStrategy. init stores the strategy and initialises it, and
 * each showImage passes its call to it unchanged.
 */
package com.milavio.android.support.imageLoader

import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageView

/**
 * Holds the image loading strategy set at start-up and hands each request to it.
 */
class ImageLoaderManager private constructor() {

    private lateinit var strategy: ImageLoaderStrategy

    /**
     * Must run before any showImage, or the lateinit strategy throws on access. A second call
     * replaces the strategy.
     */
    fun init(context: Context, strategy: ImageLoaderStrategy) {
        this.strategy = strategy
        strategy.init(context)
    }

    fun showImage(imageView: ImageView, path: String) {
        strategy.showImage(imageView, path)
    }

    fun showImage(imageView: ImageView, path: String, @DrawableRes placeholderResId: Int, @DrawableRes failureResId: Int) {
        strategy.showImage(imageView, path, placeholderResId, failureResId)
    }

    companion object {
        /**
         * Created eagerly, when the class is first loaded.
         */
        private val INSTANCE = ImageLoaderManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
