/*
 * Click handler that dismisses the given dialog; a null dialog makes the !! throw on click.
 */
package com.ralvalix.driver.ui.main

import android.view.View
import unnamed.AppDialog

class DismissDialogListener(dialog: AppDialog?) : Function1<View, Unit> {

    private val dialog: AppDialog? = dialog

    override fun invoke(view: View) {
        dialog!!.dismiss()
    }
}
