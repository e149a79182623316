/*
 * Completion action that passes the accumulated responseData list to the success callback and then
 * logs that the area request has ended.
 */
package com.welnolio.cgw.api

import io.reactivex.functions.Action

class HomeFilterAreaCompleteAction(
    private val listener: HomeFilterAreaListParentListener
): Action {

    override fun run() {
        listener.onSuccessListener.invoke(listener.responseData.element)
        println("请求筛选地区，结束")
    }
}
