/*
 * Handles cancelling the file-chooser sheet by closing it and answering the pending upload
 * callback with null.
 */
package com.ralvalix.driver.ui.main

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class CancelFileChooserClick(dialog: BottomSheetDialog, activity: MainActivity) : Function1<View, Unit> {

    private val activity: MainActivity = activity
    private val dialog: BottomSheetDialog = dialog

    override fun invoke(v: View): Unit {
        dialog.cancel()
        val callback = MainActivity.getFileUploadCallback(activity)
        callback?.onReceiveValue(null)
        // Clearing after the call means the callback is answered only once; a later click finds
        // null and skips it.
        MainActivity.setFileUploadCallback(activity, null)
    }
}
