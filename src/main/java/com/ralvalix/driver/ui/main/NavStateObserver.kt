/*
 * Forwards each mask-face setting change, including null, to MainActivity.showFaceMaskFor for the
 * held activity.
 */
package com.ralvalix.driver.ui.main

import unnamed.ValueObserver
import unnamed.DriverData

class NavStateObserver(activity: MainActivity) : ValueObserver<DriverData.MaskFaceSetting?> {

    private val activity: MainActivity = activity

    override fun onChanged(t: DriverData.MaskFaceSetting?) {
        MainActivity.showFaceMaskFor(activity, t)
    }
}
