/*
 * Checks the network on each request through the app context. When connected, it sends the request
 * and overwrites the response's Cache-Control with max-age of two minutes, so a later cache lookup
 * can reuse the response for that long. When offline, it rewrites the request to accept a cached
 * response that is up to seven days stale.
 */
package com.welnolio.cgw.api.retrofit2.interceptor

import com.milavio.android.support.utils.AppUtils
import com.milavio.android.support.utils.NetWorkUtil
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * CacheControl
 *  noCache 不使用缓存，全部走网络
 *  noStore 不使用缓存，也不存储缓存
 *  onlyIfCached 只使用缓存
 *  maxAge 设置最大失效时间，失效则不使用，需要与服务器交互
 *  maxStale 设置最大失效时间，失效则不使用，不需要与服务器交互
 *  minFresh 设置有效时间，依旧如上
 *  FORCE_NETWORK 只走网络
 *  FORCE_CACHE 只走缓存
 *
 * FORCE_CACHE会使request走无网络请求的路线，当本地没有缓存时，构建一个response返回原因：only-if-cached(no cached response)
 *
 */

class HttpOffLineCacheInterceptor : Interceptor {

    private val CACHE_CONTROL = "Cache-Control"

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // 有网络时 走网络请求，并将响应的缓存有效时间设为2分钟
        if (NetWorkUtil.isConnected(AppUtils.appContext)) {
            val response = chain.proceed(originalRequest)
            val cacheControl = CacheControl.Builder()
                    .maxAge(2, TimeUnit.MINUTES)
                    .build()
            // The header call replaces any Cache-Control the server sent, so the two-minute rule
            // wins regardless of server policy.
            return response.newBuilder()
                    .header(CACHE_CONTROL, cacheControl.toString())
                    .build()
        } else {
            // 无网络时设置超时为7天
            val cacheControl = CacheControl.Builder()
                    .maxStale(7, TimeUnit.DAYS)
                    .build()
            // The Cache-Control is set on the request, not the response, so stale entries up to
            // seven days old may be used for this call only.
            val request = originalRequest.newBuilder()
                    .cacheControl(cacheControl)
                    .build()
            return chain.proceed(request)
        }
    }
}
