/*
 * Base of every reply type; isSuccess compares code with SUCCESS_CODE.
 */
package com.welnolio.cgw.api.retrofit2.bean

import java.io.Serializable

/**
 * Common part of every server reply: code 1 means success, anything else carries the reason in
 * msg.
 */
open class BaseResponse : Serializable {
    /**
     * Starts at 0, so a reply without a code reads as a failure.
     */
    var code: Int = 0
    var msg: String = ""

    val isSuccess: Boolean
        get() = code == SUCCESS_CODE

    override fun toString(): String = "${javaClass.simpleName}(code=$code, msg=$msg)"

    companion object {
        const val SUCCESS_CODE = 1
    }
}
