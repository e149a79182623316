/*
 * Single-value reply. rows is null when absent, and toString prints it.
 */
package com.welnolio.cgw.api.retrofit2.bean

/**
 * A reply whose payload is one object (or string) in rows.
 */
class HttpResponse<T> : BaseResponse() {
    val rows: T? = null

    override fun toString(): String = "HttpResponse(code=$code, msg=$msg, rows=$rows)"
}
