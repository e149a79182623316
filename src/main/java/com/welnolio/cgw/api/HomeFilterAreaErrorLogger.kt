/*
 * Prints only the error's message; after an error, the completion action and the success callback
 * do not run.
 */
package com.welnolio.cgw.api

import io.reactivex.functions.Consumer

object HomeFilterAreaErrorLogger: Consumer<Throwable> {

    override fun accept(e: Throwable?) {
        println("请求筛选地区，error${e?.localizedMessage}")
    }
}
