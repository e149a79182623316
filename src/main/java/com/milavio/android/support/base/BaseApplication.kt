/*
 * Tracks every activity from creation to destruction through lifecycle callbacks, so exit() can
 * finish them all at once. Subclasses put their start-up work in initConfig, which runs after the
 * callbacks are registered.
 */
package com.milavio.android.support.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the open activities so exit() can close them all; onCreate runs initConfig().
 */
open class BaseApplication : Application() {

    /**
     * Kept in creation order. An activity leaves the list only when it is destroyed.
     */
    private val activities = ArrayList<Activity>()

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        initConfig()
    }

    open fun initConfig() {
    }

    /**
     * Finishes every open activity.
     */
    fun exit() {
        // Walks a copy, so removals made by onActivityDestroyed cannot change the list during the
        // loop.
        ArrayList(activities).forEach { it.finish() }
    }
}
