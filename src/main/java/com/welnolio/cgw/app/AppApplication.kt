/*
 * Application entry that sets up global services once per process. onCreate wraps the
 * uncaught-exception handler. initConfig stores the application as AppUtils.appContext, enables
 * Stetho network debugging and plugs Glide into the image loader and the Boxing picker and
 * cropper. It also installs default SmartRefreshLayout header and footer factories.
 * attachBaseContext installs MultiDex so classes in secondary dex files can load.
 */
package com.welnolio.cgw.app

import android.annotation.SuppressLint
import android.content.Context
import android.support.multidex.MultiDex
import com.bilibili.boxing.BoxingCrop
import com.bilibili.boxing.BoxingMediaLoader
import com.facebook.stetho.Stetho
import com.milavio.android.support.base.BaseApplication
import com.milavio.android.support.imageLoader.ImageLoaderManager
import com.milavio.android.support.utils.AppUtils
import com.welnolio.cgw.glide.BoxingUcrop
import com.welnolio.cgw.glide.GlideBoxingMediaLoader
import com.welnolio.cgw.glide.GlideImageLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class AppApplication : BaseApplication() {

    @SuppressLint("MissingSuperCall")
    override fun onCreate() {
        super.onCreate()

        // Prints uncaught exceptions, then hands them on to the default handler, which ends the app.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler is captured before the new one is set, so passing errors on reaches
        // it rather than recursing into this lambda.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->

            println("异常异常：${e.localizedMessage}")

            e.printStackTrace()

            defaultHandler?.uncaughtException(t, e)
        }

    }

    override fun initConfig() {
        super.initConfig()

        // HttpOffLineCacheInterceptor reads this context for its connectivity check, so it must be
        // set before any request goes out.
        AppUtils.appContext = this

        //调试网络
        Stetho.initializeWithDefaults(this)

        ImageLoaderManager.getInstance().init(this, GlideImageLoader())

        initSmartRefreshLayoutConfig()
        BoxingMediaLoader.getInstance().init(GlideBoxingMediaLoader())
        BoxingCrop.getInstance().init(BoxingUcrop())


    }

    /**
     * Every SmartRefreshLayout created after this call gets a classic header and footer whose
     * spinner translates with the content.
     */
    fun initSmartRefreshLayoutConfig() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            //指定为经典Footer
            ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate)
        }
    }

    override fun attachBaseContext(base: Context?) {

        super.attachBaseContext(base)

        // MultiDex is installed right after the base context is attached, before other app code
        // runs.
        MultiDex.install(base)
    }

}
