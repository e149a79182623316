/*
 * Lets the banner widget's ImageLoader hook load banner images through the app's shared
 * ImageLoaderManager.
 */
package com.welnolio.cgw.adapter

import android.content.Context
import android.widget.ImageView

import com.milavio.android.support.imageLoader.ImageLoaderManager
import com.youth.banner.loader.ImageLoader

class HomeBannerImageAdapter: ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // Paths that are not strings, and null image views, are ignored without loading anything.
        if (path is String && imageView != null) {
            ImageLoaderManager.getInstance().showImage(imageView, path)
        }
    }
}
