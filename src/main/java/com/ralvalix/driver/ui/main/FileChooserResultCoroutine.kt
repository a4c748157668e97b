/*
 * Ends a file pick: it dismisses the loading indicator, hands the chosen URIs, possibly null, to
 * the pending upload callback, then clears it.
 */
package com.ralvalix.driver.ui.main

import android.net.Uri

class FileChooserResultCoroutine(activity: MainActivity, results: Array<Uri>?) {

    private val activity: MainActivity = activity
    private val results: Array<Uri>? = results

    suspend fun invokeSuspend() {
        activity.dismissLoading()
        val callback = MainActivity.getFileUploadCallback(activity)
        callback?.onReceiveValue(results)
        MainActivity.setFileUploadCallback(activity, null)
    }
}
