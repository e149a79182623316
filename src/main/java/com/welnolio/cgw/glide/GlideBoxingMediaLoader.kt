/*
 * Loads the image picker's local files into its image views with Glide. Thumbnails are resized to
 * width by height and centre-cropped. Full images are only resized and report their outcome to an
 * optional callback.
 */
package com.welnolio.cgw.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bilibili.boxing.loader.IBoxingCallback
import com.bilibili.boxing.loader.IBoxingMediaLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File

/**
 * Shows the image picker's pictures with Glide.
 */
class GlideBoxingMediaLoader : IBoxingMediaLoader {

    override fun displayThumbnail(img: ImageView, absPath: String, width: Int, height: Int) {
        Glide.with(img.context).load(File(absPath)).apply(RequestOptions().override(width, height).centerCrop()).into(img)
    }

    override fun displayRaw(img: ImageView, absPath: String, width: Int, height: Int, callback: IBoxingCallback?) {
        Glide.with(img.context).load(File(absPath)).apply(RequestOptions().override(width, height))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // Glide may pass a null exception, so a new one naming the path is built
                        // for the callback.
                        callback?.onFail(e ?: IllegalStateException("加载失败：$absPath"))
                        // Returning false lets Glide still set the error or loaded image on the
                        // view.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        callback?.onSuccess()
                        return false
                    }
                })
                .into(img)
    }
}
