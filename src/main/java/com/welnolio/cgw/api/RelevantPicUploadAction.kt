/*
 * Uploads every relevant picture through MediaUploadFunction, which turns each one into a single
 * Boolean. The results are tallied on the main thread, and the work stops when the lifecycle owner
 * is destroyed.
 */
package com.welnolio.cgw.api

import android.arch.lifecycle.Lifecycle

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RelevantPicUploadAction(val verifyConsumer: ClueVerifyConsumer<*>) : () -> Unit {

    override fun invoke() {
        // flatMap runs the uploads concurrently, so the Booleans arrive in completion order, not
        // list order.
        val observable = Observable.fromIterable(verifyConsumer.relevantPicMedias)
            .flatMap(MediaUploadFunction(this))
        // Counts successes and failures; the final result is reported once every picture has been handled
        observable.bindUntilEvent(verifyConsumer.lifecycleOwner, Lifecycle.Event.ON_DESTROY)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // observeOn puts this on the main thread, so the shared counters are changed from
                // one thread only.
                if (it) verifyConsumer.successCount.element++ else verifyConsumer.failCount.element++
            }, Consumer {
                // An error ends the stream, so the completion Action below does not run and
                // neither listener is called.
                verifyConsumer.failCount.element++
            }, Action {
                // Each picture emits once, true when uploaded; any false among them reports
                // failure.
                if (verifyConsumer.successCount.element == verifyConsumer.relevantPicSize) {
                    verifyConsumer.onSuccessListener()
                } else {
                    // For example, with relevantPicSize 3 and results true, false, true,
                    // successCount is 2, not 3, so the message reports 1 failed picture with code
                    // -1.
                    verifyConsumer.onFailListener(-1, "相关图片上传失败${verifyConsumer.failCount.element}张")
                }
            })
    }
}
