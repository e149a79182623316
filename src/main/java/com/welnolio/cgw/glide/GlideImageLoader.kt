/*
 * Implements the image loading strategy with Glide. View loads are tied to each view's own
 * context. Bitmap loads use the application context from AppUtils, so that context must be set
 * first.
 */
package com.welnolio.cgw.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.milavio.android.support.imageLoader.ImageLoaderStrategy
import com.milavio.android.support.imageLoader.OnGetBitmapListener
import com.milavio.android.support.utils.AppUtils

/**
 * The app's image loading strategy, done with Glide.
 */
class GlideImageLoader : ImageLoaderStrategy {

    /**
     * Nothing to set up, because Glide initialises itself on first use.
     */
    override fun init(context: Context) {
    }

    override fun cleanMemory(context: Context) {
        // Glide requires this call on the main thread.
        Glide.get(context).clearMemory()
    }

    override fun showImage(imageView: ImageView, path: String) {
        Glide.with(imageView.context).load(path).into(imageView)
    }

    override fun showImage(imageView: ImageView, path: String, isGif: Boolean, placeholderResId: Int, failureResId: Int) {
        val options = RequestOptions().placeholder(placeholderResId).error(failureResId)
        // Loading a file that is not a GIF this way fails, and the failure drawable is shown.
        if (isGif) {
            Glide.with(imageView.context).asGif().load(path).apply(options).into(imageView)
        } else {
            Glide.with(imageView.context).load(path).apply(options).into(imageView)
        }
    }

    override fun showImage(imageView: ImageView, path: String, placeholderResId: Int) {
        Glide.with(imageView.context).load(path).apply(RequestOptions().placeholder(placeholderResId)).into(imageView)
    }

    override fun showImage(imageView: ImageView, path: String, placeholderResId: Int, failureResId: Int) {
        // Goes through the static-image branch of the five-argument overload.
        showImage(imageView, path, false, placeholderResId, failureResId)
    }

    /**
     * Blocks until the load ends. Glide rejects this call on the main thread, and a failed load
     * surfaces as an exception from get.
     */
    override fun getBitmapSync(path: String): Bitmap =
            Glide.with(AppUtils.getAppContext()).asBitmap().load(path).submit().get()

    override fun getBitmap(path: String, onGetBitmapListener: OnGetBitmapListener) {
        // Without a given size, SimpleTarget asks for the image at its original size; results
        // arrive on the main thread.
        Glide.with(AppUtils.getAppContext()).asBitmap().load(path).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                onGetBitmapListener.onSuccess(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                onGetBitmapListener.onFailure()
            }
        })
    }
}
