/*
 * flatMap step that takes one parent AreaResp and returns an Observable of that parent's child
 * areas, requested by the parent's id. The parent listener supplies the ApiManager and the
 * LifecycleOwner.
 */
package com.welnolio.cgw.api

import android.arch.lifecycle.Lifecycle

import com.welnolio.cgw.api.resp.AreaResp
import com.welnolio.cgw.api.retrofit2.function.HttpListRespResultFunction
import com.welnolio.cgw.api.retrofit2.function.HttpResultFunction
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * 2
 */
class HomeFilterAreaChildRequest(
    private val listener: HomeFilterAreaListParentListener
): Function<AreaResp, Observable<ArrayList<AreaResp>>> {

    /**
     * HttpListRespResultFunction unwraps the response, and onErrorResumeNext hands errors to
     * HttpResultFunction. The stream is cut off when the owner reaches ON_DESTROY. Work runs on
     * the io scheduler and results are observed on the Android main thread, so the consumers that
     * update the shared list run on that thread.
     */
    override fun apply(t: AreaResp): Observable<ArrayList<AreaResp>> = listener.manager.cgwApi
        .getChildAreaList(t.id)
        .map(HttpListRespResultFunction())
        .onErrorResumeNext(HttpResultFunction<ArrayList<AreaResp>>())
        .bindUntilEvent(listener.lifecycleOwner, Lifecycle.Event.ON_DESTROY)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
