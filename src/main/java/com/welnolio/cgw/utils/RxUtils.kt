/*
 * Builds a per-second countdown stream whose values arrive on the Android main thread.
 */
package com.welnolio.cgw.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object RxUtils {

    fun countdown(countDownTime: Int): Observable<Int> {
        var countDownTime = countDownTime
        if (countDownTime < 0) countDownTime = 0
        // For 3 the first tick is immediate, emitting 3, 2, 1, 0 and then completing; a negative
        // input is clamped to 0, so only 0 is emitted.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { countDownTime - it.toInt() }
            .take((countDownTime + 1).toLong())
    }

}
