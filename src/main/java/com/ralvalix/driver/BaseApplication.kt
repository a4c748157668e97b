package com.ralvalix.driver

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import java.lang.ref.WeakReference
import unnamed.DaggerAppComponent

/**
 * The application: it builds the Dagger graph (AppComponent) that injects every activity, and
 * keeps the screen in front so notifications can start from it.
 */
class BaseApplication : DaggerApplication() {

    private var current: WeakReference<Activity>? = null

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                current = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                if (current?.get() === activity) current = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * The screen in front, or the application context when none is.
     */
    fun getAppContext(): Context? = current?.get()?.takeUnless { it.isFinishing } ?: applicationContext

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return DaggerAppComponent.factory().create(this)
    }
}
