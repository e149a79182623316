/*
 * Error-only listener: success is ignored, and a failure hides the activity's progress dialog and
 * toasts the message.
 */
package com.welnolio.cgw.api.retrofit2.listener

import com.welnolio.cgw.base.BaseActivity

class AppHttpRequestListener<T>(private val activity: BaseActivity) : HttpRequestListener<T> {

    override fun onSuccess(result: T) {

    }

    override fun onError(code: Int, msg: String) {

        activity.dismissProgressDialog()
        activity.toast(msg)
    }

}
