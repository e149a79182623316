/*
 * Shrinks large images. A file at or under the size threshold comes back untouched. Any other file
 * is decoded at a reduced sample size and written as a JPEG to a new temp file in the cache
 * directory. Set ignoreBy and compressQuality first, then call get; both setters return the same
 * instance for chaining.
 */
package com.milavio.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Image compressor: an image larger than ignoreBy KB is scaled down by powers of two until its
 * longer side is at most MAX_SIDE px and saved as a JPEG of compressQuality into the cache dir.
 */
class Luban private constructor(private val context: Context) {

    private var ignoreByKb = 100
    private var quality = 60

    fun ignoreBy(kb: Int): Luban {
        ignoreByKb = kb
        return this
    }

    fun compressQuality(quality: Int): Luban {
        this.quality = quality
        return this
    }

    /**
     * Compresses synchronously and returns the compressed file, or the source when it is small
     * enough already.
     */
    @Throws(IOException::class)
    fun get(path: String): File {
        val source = File(path)
        if (!source.isFile) {
            throw IOException("文件不存在：$path")
        }
        // The Long multiply keeps large kb values from overflowing Int. The default of 100 KB is
        // 102400 bytes.
        if (source.length() <= ignoreByKb * 1024L) {
            return source
        }
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        // A 4000×3000 image steps the sample size through 1, 2 and 4 and stops at 1000 ≤ 1280. If
        // the header cannot be read, both sides are -1, the loop never runs, and the null decode
        // below throws.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(path, options) ?: throw IOException("无法读取图片：$path")
        val target = File.createTempFile("luban_", ".jpg", context.cacheDir)
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        bitmap.recycle()
        return target
    }

    companion object {
        private const val MAX_SIDE = 1280

        fun with(context: Context): Luban = Luban(context)
    }
}
