package com.mivitra.lib.ui.bottom_navigate

/** One tab of [SpaceNavigationView]: its label (may be empty) and icon. */
class SpaceItem(val itemName: String, val itemIcon: Int)
