/*
 * Attaches one batch of child areas to its parent. The pid of the first child looks up the parent
 * in the shared map, the parent's child list is replaced with the batch, and the parent is written
 * back at its index in responseData.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.AreaResp

import io.reactivex.functions.Consumer

import java.util.ArrayList

class HomeFilterAreaSuccessConsumer(
    private val listener: HomeFilterAreaListParentListener
): Consumer<ArrayList<AreaResp>> {

    override fun accept(list: ArrayList<AreaResp>) {
        println("请求筛选地区，成功")
        // An empty batch, or a batch whose pid has no entry in the map, leaves the data untouched.
        if (list.isNotEmpty()) {
            listener.map[list.first().pid]?.let {
                val index = listener.responseData.element.indexOf(it)
                it.child.run {
                    clear()
                    addAll(list)
                }
                listener.responseData.element[index] = it
            }
        }
    }
}
