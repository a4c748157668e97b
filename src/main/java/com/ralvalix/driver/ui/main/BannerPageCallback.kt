/*
 * Turns a position code from the banner view into MainActivity banner actions, sharing the banner
 * index that BannerTimerConsumer also advances.
 */
package com.ralvalix.driver.ui.main

import unnamed.Banner

class BannerPageCallback(activity: MainActivity, url: String?, banner: Banner?, banners: List<Banner>, imageUrl: String?) : Function1<Int, Boolean> {

    private val activity: MainActivity = activity
    private val banner: Banner? = banner
    private val banners: List<Banner> = banners
    private val imageUrl: String? = imageUrl
    private val url: String? = url

    override fun invoke(position: Int): Boolean {
        // -3 closes the banner, -2 reports a click with url, banner, list size and the banner's
        // index (-1 if absent), 0 cancels refresh and schedules the dialog; every other value
        // shifts the index.
        when (position) {
            -3 -> {
                MainActivity.closeBanner(activity)
            }
            -2 -> {
                val dialog = MainActivity.getBannerDialog(activity)
                dialog?.handleBannerClick(url, banner, banners.size, banners.indexOf(banner))
            }
            0 -> {
                MainActivity.cancelBannerRefreshFor(activity)
                MainActivity.scheduleBannerDialogFor(activity)
            }
            else -> {
                // Example: index 4 with position -1 gives 3, which is then shown from the same
                // list and imageUrl.
                MainActivity.setBannerIndex(activity, MainActivity.getBannerIndex(activity) + position)
                MainActivity.showBannerAtIndex(activity, MainActivity.getBannerIndex(activity), banners, imageUrl)
            }
        }
        return true
    }
}
