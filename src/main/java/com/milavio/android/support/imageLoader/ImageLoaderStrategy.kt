/*
 * Contract that a pluggable image-loading library implements. It covers setup and memory cleanup,
 * several showImage overloads that differ in placeholder, failure-image and GIF options, and two
 * ways to get a raw Bitmap. One way blocks and returns the Bitmap. The other reports later through
 * OnGetBitmapListener.
 */
package com.milavio.android.support.imageLoader

import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.DrawableRes
import android.widget.ImageView
import java.util.concurrent.ExecutionException

/**
 * 图片加载框架策略接口，凡是需要集成的图片加载框架，需要实现该接口
 */
interface ImageLoaderStrategy {

    /**
     * 初始化
     */
    fun init(context: Context)

    /**
     * 清理内存
     */
    fun cleanMemory(context: Context)

    /**
     * 显示图片
     */
    fun showImage(imageView: ImageView, path: String)

    /**
     * 显示图片
     *
     * @param isGif 是否显示GIF动图
     */
    fun showImage(imageView: ImageView, path: String, isGif: Boolean, placeholderResId: Int, failureResId: Int)

    /**
     * 显示图片
     *
     * @param placeholderResId 占位图
     */
    fun showImage(imageView: ImageView, path: String, @DrawableRes placeholderResId: Int)

    /**
     * 显示图片
     *
     * @param placeholderResId 占位图
     * @param failureResId   加载失败图
     */
    fun showImage(imageView: ImageView, path: String, @DrawableRes placeholderResId: Int, @DrawableRes failureResId: Int)

    @Throws(InterruptedException::class, ExecutionException::class)
    fun getBitmapSync(path: String): Bitmap

    /**
     * Non-blocking variant: the result arrives through onSuccess or onFailure of the given
     * listener.
     */
    fun getBitmap(path: String, onGetBitmapListener: OnGetBitmapListener)

}
