/*
 * Advances the shared banner index by one on each timer value and shows that banner; the emitted
 * Long itself is unused.
 */
package com.ralvalix.driver.ui.main

import unnamed.ValueConsumer
import unnamed.Banner

class BannerTimerConsumer(activity: MainActivity, banners: List<Banner>, imageUrl: String?) : ValueConsumer<Long?> {

    private val activity: MainActivity = activity
    private val banners: List<Banner> = banners
    private val imageUrl: String? = imageUrl

    override fun accept(timer: Long?) {
        // The index is read again after setting, so showBannerAtIndex gets the stored value, e.g.
        // 2 becomes 3.
        MainActivity.setBannerIndex(activity, MainActivity.getBannerIndex(activity) + 1)
        MainActivity.showBannerAtIndex(activity, MainActivity.getBannerIndex(activity), banners, imageUrl)
    }
}
