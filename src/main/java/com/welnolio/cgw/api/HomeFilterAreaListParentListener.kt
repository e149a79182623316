/*
 * Callback run with the top-level area list. It stores the list, indexes every area by id, and
 * then fetches each area's children in parallel. The list, now filled in, is reported once all
 * child requests complete. The request, consumer and action it creates all share responseData and
 * map through this instance.
 */
package com.welnolio.cgw.api

import android.arch.lifecycle.LifecycleOwner

import com.welnolio.cgw.api.resp.AreaResp

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.internal.Ref

/**
 * 请求筛选地区api
 * 1、请求省/市
 * 2、请求每个省/市的下一级地区，并赋给自己
 */
class HomeFilterAreaListParentListener(
    val manager: ApiManager,
    val responseData: Ref.ObjectRef<ArrayList<AreaResp>>,
    val map: HashMap<String, AreaResp>,
    val lifecycleOwner: LifecycleOwner,
    val onSuccessListener: (ArrayList<AreaResp>) -> Unit
) : (ArrayList<AreaResp>) -> Unit {

    override fun invoke(result: ArrayList<AreaResp>) {
        /** 1 */
        responseData.element.addAll(result)
        // The map is keyed by id so that a batch of children can later find its parent through
        // pid.
        responseData.element.forEach { map[it.id] = it }
        // flatMap runs one child request per parent with no ordering guarantee; the completion
        // action runs only after every child stream completes.
        Observable.fromIterable(result)
            .flatMap(HomeFilterAreaChildRequest(this))
            .subscribe(HomeFilterAreaSuccessConsumer(this), HomeFilterAreaErrorLogger, HomeFilterAreaCompleteAction(this))
    }
}
