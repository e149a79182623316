/*
 * Process-wide event bus built on a single serialized PublishSubject, plus a registry of
 * subscriptions grouped by subscriber. send pushes any object to all current observers. register
 * collects Disposables per subscriber key, and unregister disposes them all at once. Callers are
 * expected to pair each subscriber's registrations with one unregister, otherwise the map keeps
 * holding the subscriber.
 */
package com.milavio.android.support.reactivex

import android.util.Log
import com.milavio.android.support.utils.LogUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

internal object RxBus{
    /**
     * PublishSubject delivers only events sent after subscription; toSerialized lets send be
     * called from several threads without interleaving onNext calls.
     */
    val rxBus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) {
        try {
            // Any exception thrown while observers handle the event is logged here rather than
            // propagated to the sender.
            rxBus.onNext(event)
        } catch (e: Exception) {
            LogUtils.d("RxBus", "RxBus传递事件报错：" + e.localizedMessage)
        }
    }

    private inline fun <reified T> observe(): Observable<T> {
        return rxBus.ofType(T::class.java)
    }

    private val TAG = RxBus::class.java.simpleName

    /**
     * Keys are compared by equals/hashCode and held strongly until unregister removes them.
     */
    private val subscriptionsMap by lazy {
        HashMap<Any, CompositeDisposable>()
    }

    fun unregister(subscriber: Any) {
        val compositeDisposable = subscriptionsMap[subscriber]
        if (compositeDisposable == null) {
            Log.w(TAG, "Trying to unregister subscriber that wasn't registered")
        } else {
            // clear disposes every registered subscription; removing the entry makes a later
            // register start a new CompositeDisposable.
            compositeDisposable.clear()
            subscriptionsMap.remove(subscriber)
        }
    }

    internal fun register(subscriber: Any, disposable: Disposable) {
        val compositeDisposable = subscriptionsMap[subscriber]
                ?: CompositeDisposable()
        compositeDisposable.add(disposable)
        subscriptionsMap[subscriber] = compositeDisposable
    }

}
