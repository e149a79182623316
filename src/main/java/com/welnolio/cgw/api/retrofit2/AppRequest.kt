/*
 * Extension functions that subscribe RxJava streams and turn their results into success and
 * failure callbacks. Most variants first map the response through a result function, then route
 * upstream errors through HttpResultFunction, run the work on the io scheduler and deliver
 * callbacks on the Android main thread. Overloads that take a LifecycleOwner and event also
 * dispose the subscription when that event occurs. Most failures reach the caller through
 * BaseApiManager.postApiError, which yields an (Int, String) pair: an ApiException's own code and
 * message, or UN_KNOWN_ERROR otherwise. Each function returns the Disposable, so the caller can
 * cancel early.
 */
package com.welnolio.cgw.api.retrofit2

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner

import com.welnolio.cgw.api.retrofit2.bean.HttpListResponse
import com.welnolio.cgw.api.retrofit2.bean.HttpResponse
import com.welnolio.cgw.api.retrofit2.bean.OperaterResponse
import com.welnolio.cgw.api.retrofit2.exception.ApiException
import com.welnolio.cgw.api.retrofit2.exception.ExceptionEngine
import com.welnolio.cgw.api.retrofit2.function.HttpListRespResultFunction
import com.welnolio.cgw.api.retrofit2.function.HttpResultFunction
import com.welnolio.cgw.api.retrofit2.function.OperaterRespResultFunction
import com.welnolio.cgw.api.retrofit2.function.ServerResultFunction
import com.welnolio.cgw.api.retrofit2.listener.HttpRequestListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * io线程执行，主线程回调
 */
infix fun <T> Observable<HttpResponse<T>>.bindToHttpRequestListener(httpRequestListener: HttpRequestListener<T>):
        Disposable =
        this.map(ServerResultFunction<T>())
                //用于过滤数据源错误，可以自行处理
                .onErrorResumeNext(HttpResultFunction<T>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread because of observeOn; this overload has no lifecycle
                    // binding, so it can still fire after the caller is gone unless the returned
                    // Disposable is disposed.
                    httpRequestListener.onSuccess(it)
                }, { e ->
                    if (e is ApiException) {
                        // An ApiException keeps its own code and message; unlike postApiError,
                        // this inline branch prints no stack trace.
                        httpRequestListener.onError(e.code, e.msg)
                    } else {
                        // Any other throwable collapses to UN_KNOWN_ERROR with a fixed text, and
                        // the original exception is dropped.
                        httpRequestListener.onError(ExceptionEngine.UN_KNOWN_ERROR, "未知错误")
                    }
                })


/**
 * 绑定生命周期
 */
fun <T> Observable<HttpResponse<T>>.bindToHttpRequestListener(httpRequestListener: HttpRequestListener<T>,
                                                              owner: LifecycleOwner, event: Lifecycle.Event):
        Disposable {
    // bindUntilEvent comes after the error mapping, so once the owner reaches the given event the
    // stream is disposed and neither callback fires, for example for a request still in flight
    // when ON_DESTROY arrives.
    return this.map(ServerResultFunction<T>())
            //用于过滤数据源错误，可以自行处理
            .onErrorResumeNext(HttpResultFunction<T>())
            .bindUntilEvent(owner, event)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Failures go through postApiError, which also prints the stack trace before
                // calling onError.
                httpRequestListener.onSuccess(it)
            }, { e -> BaseApiManager.postApiError(httpRequestListener, e) })
}

/**
 * 绑定生命周期
 */
fun <T> Observable<HttpListResponse<T>>.bindToHttpListRequestListener(onSuccessListener: (ArrayList<T>) -> Unit,
                                                                      onFailListener: (Int, String) -> Unit,
                                                                      owner: LifecycleOwner, event: Lifecycle.Event):
        Disposable =
        this.map(HttpListRespResultFunction<T>())
                //用于过滤数据源错误，可以自行处理
                .onErrorResumeNext(HttpResultFunction<ArrayList<T>>())
                .bindUntilEvent(owner, event)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, {
                    // The success value is the ArrayList built by HttpListRespResultFunction; the
                    // error resume is typed for ArrayList<T>, so both paths share one element
                    // type.
                    BaseApiManager.postApiError(onFailListener, it)
                })

/**
 * 绑定生命周期
 */
fun Observable<OperaterResponse>.bindToHttpRequestListener(onSuccessListener: () -> Unit,
                                                           onFailListener: (Int, String) -> Unit,
                                                           owner: LifecycleOwner, event: Lifecycle.Event): Disposable =
        this.map(OperaterRespResultFunction())
                //用于过滤数据源错误，可以自行处理
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(owner, event)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, {
                    // OperaterResponse passes no value to the caller; success is signalled by a
                    // no-argument callback once OperaterRespResultFunction has run without error.
                    BaseApiManager.postApiError(onFailListener, it)
                })

/**
 * io线程执行，主线程回调
 */
fun <T> Observable<HttpResponse<T>>.bindToHttpRequestListener(onSuccessListener: (T) -> Unit, onFailListener: (Int, String) -> Unit):
        Disposable =
        this.map(ServerResultFunction<T>())
                //用于过滤数据源错误，可以自行处理
                .onErrorResumeNext(HttpResultFunction<T>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Same chain as the listener-object overload but with lambdas and no lifecycle
                    // binding, so callbacks can still fire until the returned Disposable is
                    // disposed.
                    onSuccessListener(it)
                }, { e ->
                    BaseApiManager.postApiError(onFailListener, e)
                })

/**
 * 绑定生命周期
 */
fun <T> Observable<HttpResponse<T>>.bindToHttpRequestListener(onSuccessListener: (T) -> Unit, onFailListener: (Int, String) -> Unit,
                                                              owner: LifecycleOwner, event: Lifecycle.Event):
        Disposable =
        this.map(ServerResultFunction<T>())
                //用于过滤数据源错误，可以自行处理
                .onErrorResumeNext(HttpResultFunction<T>())
                .bindUntilEvent(owner, event)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Lambda counterpart of the lifecycle-bound listener overload; callbacks stop
                    // once the owner reaches the given event.
                    onSuccessListener(it)
                }, { e -> BaseApiManager.postApiError(onFailListener, e) })

/**
 * 直接订阅，错误交给onFailListener
 */
fun <T> Observable<T>.subscribeApiListener(onSuccessListener: (T) -> Unit, onFailListener: (Int, String) -> Unit):
        Disposable =
        this.subscribe({
            // No schedulers and no error mapping are applied here, so callbacks run on whatever
            // thread the source emits on and the raw throwable goes straight to postApiError.
            onSuccessListener(it)
        }, { e -> BaseApiManager.postApiError(onFailListener, e) })

/**
 * 绑定生命周期
 */
fun <T> Observable<T>.bindToSubscribeApiListener(onSuccessListener: (T) -> Unit, onFailListener: (Int, String) -> Unit,
                                                 owner: LifecycleOwner, event: Lifecycle.Event):
        Disposable =
        this.onErrorResumeNext(HttpResultFunction<T>())
                .bindUntilEvent(owner, event)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Without a map step, each emitted item reaches the callback unchanged; only
                    // errors pass through HttpResultFunction before postApiError sorts them.
                    onSuccessListener(it)
                }, { e -> BaseApiManager.postApiError(onFailListener, e) })

/**
 * 绑定生命周期
 */
fun <T> Flowable<T>.bindToDBQueryListener(onSuccessListener: (T) -> Unit, onFailListener: (Int, String) -> Unit,
                                          owner: LifecycleOwner, event: Lifecycle.Event):
        Disposable =
        this.bindUntilEvent(owner, event)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Any database error is reported as code 1 with a fixed message; the
                    // throwable's type is not inspected.
                    onSuccessListener(it)
                }, { onFailListener(1, "查询失败") })

/**
 * io线程执行，主线程回调
 */
fun <T> Flowable<T>.bindToDBQueryListener(onSuccessListener: (T) -> Unit, onFailListener: (Int, String) -> Unit):
        Disposable =
        this.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Same as the lifecycle-bound query but without bindUntilEvent, so a Flowable
                    // that keeps emitting keeps calling back on the main thread until it is
                    // disposed.
                    onSuccessListener(it)
                }, { onFailListener(1, "查询失败") })
