/*
 * Stateless helpers for two-decimal rounding, calendar-day differences, MIME lookup by extension
 * and image compression. Both compressImageFile overloads end in the String one, which compresses
 * synchronously inside an Observable and reports any failure before re-emitting it as an
 * ApiException.
 */
package com.welnolio.cgw.utils

import android.webkit.MimeTypeMap
import com.milavio.android.support.analytics.AnalyticsManager
import com.milavio.android.support.utils.AppUtils
import com.milavio.luban.Luban
import com.welnolio.cgw.api.retrofit2.exception.ApiException
import io.reactivex.Observable
import java.io.File
import java.math.BigDecimal
import java.util.Calendar

object AppCompat {

    fun getMoney(money: Double): Float {
        // BigDecimal(double) keeps the exact binary value, so 2.675 (stored just below it) rounds
        // to 2.67; the Float result may again not hold two decimals exactly.
        return BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    fun getMoney(money: Float): Float {
        // The Float is widened first, so its binary error carries in: 0.1f becomes 0.1000000014…
        // and rounds to 0.10.
        return BigDecimal(money.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    fun getTimeDifferDay(startTimestamp: Long, toTimestamp: Long): Long {
        val startTimeCalendar = Calendar.getInstance()
        startTimeCalendar.timeInMillis = startTimestamp
        startTimeCalendar.set(Calendar.HOUR_OF_DAY, 0)
        startTimeCalendar.set(Calendar.MINUTE, 0)
        startTimeCalendar.set(Calendar.SECOND, 0)
        startTimeCalendar.set(Calendar.MILLISECOND, 0)

        val toTimestampCalendar = Calendar.getInstance()
        toTimestampCalendar.timeInMillis = toTimestamp
        toTimestampCalendar.set(Calendar.HOUR_OF_DAY, 0)
        toTimestampCalendar.set(Calendar.MINUTE, 0)
        toTimestampCalendar.set(Calendar.SECOND, 0)
        toTimestampCalendar.set(Calendar.MILLISECOND, 0)

        // Both ends are cut to local midnight first, so 23:00 to 01:00 the next day gives 1, not
        // 0; an earlier toTimestamp gives a negative count.
        return (toTimestampCalendar.time.time - startTimeCalendar.time.time) / (1000 * 3600 * 24)
    }

    /**
     * 根据文件路径获取MIME
     */
    fun getMimeType(url: String): String {
        var type = ""
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (null != extension) {
            // An unknown or missing extension yields an empty string rather than null.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
        }
        return type
    }

    /**
     * 压缩单张图片
     *
     * @param file   原图片
     * @param maxSize     只是压缩大小大于该值的图片.
     */
    fun compressImageFile(file: File, maxSize: Int): Observable<File> {
        return AppCompat.compressImageFile(file.path, maxSize)
    }

    /**
     * 压缩单张图片
     *
     * @param filePath 原图片路径
     * @param maxSize 只是压缩大小大于该值的图片.
     */
    fun compressImageFile(filePath: String, maxSize: Int): Observable<File> {
        return Observable.just(filePath)
            .map {
                // No scheduler is set here, so compression runs at quality 85 on whichever thread
                // subscribes.
                Luban.with(AppUtils.getAppContext())
                    .ignoreBy(maxSize)
                    .compressQuality(85)
                    .get(it)
            }
            .onErrorResumeNext { it: Throwable ->
                AnalyticsManager.reportError(AppUtils.getAppContext(), it)
                // The original error is kept as the cause, with code -1, so downstream only sees
                // ApiException.
                Observable.error<File>(
                    ApiException(
                        it,
                        -1,
                        "压缩图片失败"
                    )
                )
            }
    }

}
