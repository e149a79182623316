/*
 * List reply. rows is null when the server sends none, so check it before use.
 */
package com.welnolio.cgw.api.retrofit2.bean

/**
 * A reply whose payload is a list in rows.
 */
class HttpListResponse<T> : BaseResponse() {
    val rows: ArrayList<T>? = null

    override fun toString(): String = "HttpListResponse(code=$code, msg=$msg, rows=$rows)"
}
