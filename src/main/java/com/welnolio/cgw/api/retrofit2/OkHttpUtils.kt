/*
 * Builds a preset OkHttpClient.Builder from the application context. It sets up a 10 MiB disk
 * response cache, an interceptor that prints request headers and adds a keep-alive Connection
 * header, and fixed timeouts. It also adds full body logging and Stetho inspection. The builder is
 * returned unbuilt, so callers can add more settings before calling build().
 */
package com.welnolio.cgw.api.retrofit2

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.milavio.android.support.utils.AppUtils
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class OkHttpUtils {

    companion object {

        /**
         * Timeouts in seconds: connect 15, write and read 30.
         */
        const val TIMEOUT_CONNECTION = 15L
        const val TIMEOUT_WRITE = 30L
        const val TIMEOUT_READ = 30L

        fun getOkHttpClientBuilder() : OkHttpClient.Builder {

            val context = AppUtils.getAppContext()

            val builder = OkHttpClient.Builder()

            // 新增缓存
            val cacheSize = 10L * 1024L * 1024L
            // 10 * 1024 * 1024 = 10,485,760 bytes, stored under the app's cache directory.
            val cache = Cache(context.cacheDir, cacheSize)
            builder.cache(cache)

            // Application interceptors run in the order they are added, so this one runs before
            // the logging and Stetho interceptors, which therefore see the added Connection
            // header.
            builder.addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    val body = request.body()
                    if ("POST" == request.method() && body is FormBody) {
                        for (i in 0 until body.size()) {
                            // 请求参数
                            val name = body.name(i)
                            val value = body.value(i)
                        }
                    }
                    val headers = request.headers()
                    // Prints only the headers already on the incoming request, before the
                    // Connection header below is added.
                    for (i in 0 until headers.size()) {
                        val headerName = headers.name(i)
                        val headerValue = headers.value(i)
                        println("okhttp header name: $headerName , value: $headerValue")
                    }
                    var builder = request.newBuilder()
                    builder.addHeader("Connection","keep-alive")
                    return chain.proceed(builder.build())
                }
            })

            // 设置超时
            builder.readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            builder.writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
            builder.connectTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS)

            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            builder.addInterceptor(loggingInterceptor)
            builder.addInterceptor(StethoInterceptor())
            // As a network interceptor, this one also sees redirects and the headers OkHttp adds
            // at the network level.
            builder.addNetworkInterceptor(StethoInterceptor())

            return builder
        }
    }
}
