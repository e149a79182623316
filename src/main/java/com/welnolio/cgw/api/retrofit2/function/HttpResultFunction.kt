/*
 * RxJava error handler in the shape onErrorResumeNext expects: it prints and logs the throwable,
 * then re-emits whatever ExceptionEngine.handleException returns as a new error Observable.
 */
package com.welnolio.cgw.api.retrofit2.function

import com.milavio.android.support.utils.LogUtils
import com.welnolio.cgw.api.retrofit2.exception.ExceptionEngine
import io.reactivex.Observable
import io.reactivex.functions.Function

class HttpResultFunction<T> : Function<Throwable, Observable<T>> {

    override fun apply(t: Throwable): Observable<T> {
        t.printStackTrace()
        LogUtils.d("OkHttp", "异常：" + t.localizedMessage)
        return Observable.error(ExceptionEngine.handleException(t))
    }
}
