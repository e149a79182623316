/*
 * Function object that returns the instance held in ApiManager.Holder.INSTANCE on every call.
 */
package com.welnolio.cgw.api

object ApiManagerInstanceGetter : () -> ApiManager {

    override fun invoke(): ApiManager {
        return ApiManager.Holder.INSTANCE
    }
}
