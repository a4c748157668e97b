package com.mivitra.lib.library

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import java.lang.ref.WeakReference
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Knows whether the app has a visible screen, and which screen resumed last.
 */
@Singleton
class LifecycleTracker @Inject constructor() {

    private var lastResumed: WeakReference<Activity>? = null

    fun onActivityResumed(activity: Activity) {
        lastResumed = WeakReference(activity)
    }

    fun currentActivity(): Activity? = lastResumed?.get()?.takeUnless { it.isFinishing }

    /** The process is started, or the screen that resumed last is still at least started. */
    fun isAppForeground(): Boolean =
        ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) ||
            (currentActivity() as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
}
