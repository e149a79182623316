/*
 * Maps any failure to an ApiException with a fixed message, testing the most specific kinds first.
 */
package com.welnolio.cgw.api.retrofit2.exception

import retrofit2.HttpException
import java.io.IOException

/**
 * Turns whatever failed into an ApiException whose message can be shown to the user; a server
 * refusal keeps the server's code and msg.
 */
object ExceptionEngine {

    const val UN_KNOWN_ERROR = 1000
    const val EMPTY_DATA = 1001

    /**
     * An ApiException passes through as it is, so it is never wrapped twice. An HTTP error keeps
     * its status code, for example 404.
     */
    fun handleException(t: Throwable): Throwable = when (t) {
        is ApiException -> t
        is ServerException -> ApiException(t.code, t.msg)
        is HttpException -> ApiException(t.code(), "服务器错误（${t.code()}）")
        is IOException -> ApiException(UN_KNOWN_ERROR, "网络连接失败，请稍后重试")
        else -> ApiException(UN_KNOWN_ERROR, "未知错误")
    }
}
