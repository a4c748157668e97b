/*
 * Click handler that cancels the bottom sheet and then starts the file chooser with code 5, where
 * ExpandSheetClick uses 3.
 */
package com.ralvalix.driver.ui.main

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class HideSheetClick(dialog: BottomSheetDialog, activity: MainActivity) : Function1<View, Unit> {

    private val activity: MainActivity = activity
    private val dialog: BottomSheetDialog = dialog

    override fun invoke(v: View): Unit {
        dialog.cancel()
        MainActivity.startFileChooserFor(activity, 5)
    }
}
