/*
 * Kotlin extensions that subscribe to an Observable and register the resulting Disposable in RxBus
 * under a subscriber key. Each subscription gets two ways to end. It completes automatically when
 * the LifecycleOwner reaches a chosen event, ON_DESTROY by default. RxBus.unregister(subscriber)
 * can also dispose it earlier.
 */
@file:JvmName("RxBusKt")

package com.milavio.android.support.reactivex

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

fun Disposable.registerInBus(subscriber: Any) {
   RxBus.register(subscriber, this)
}

fun <T> Observable<T>.registerInBus(onEventListener: (T) -> Unit,
                                    observeOnScheduler: Scheduler,
                                    owner: LifecycleOwner,
                                    subscriber: Any) {
    // Delegates with Lifecycle.Event.ON_DESTROY as the terminating event.
    registerInBus(onEventListener, observeOnScheduler, owner, Lifecycle.Event.ON_DESTROY, subscriber)
}

fun <T> Observable<T>.registerInBus(onEventListener: (T) -> Unit,
                                    observeOnScheduler: Scheduler,
                                    owner: LifecycleOwner,
                                    event: Lifecycle.Event,
                                    subscriber: Any) {
    // Events are delivered on observeOnScheduler. bindUntilEvent ends the stream at the given
    // lifecycle event. Only an onNext handler is passed, so an upstream error goes to RxJava's
    // global error handler.
    observeOn(observeOnScheduler)
            .bindUntilEvent(owner, event)
            .subscribe({ event: T ->
                onEventListener(event)
            }).registerInBus(subscriber)
}
