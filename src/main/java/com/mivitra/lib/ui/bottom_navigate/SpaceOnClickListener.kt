package com.mivitra.lib.ui.bottom_navigate

import android.view.View

/** Taps on [SpaceNavigationView]: the centre button, a new tab, or the tab already selected. */
interface SpaceOnClickListener {
    fun onCentreButtonClick(view: View)
    fun onItemClick(itemIndex: Int, itemName: String)
    fun onItemReselected(itemIndex: Int, itemName: String)
}
