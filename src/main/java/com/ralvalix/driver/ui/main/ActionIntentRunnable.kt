/*
 * Applies an intent's extras to MainActivity: actionInMain selects a booking change, a page switch
 * or a profile warning, and a ShareModel extra goes to the view model afterwards. Page switches
 * keep the bottom bar and ViewPager on one index: 0 for job, 1 for map, 2 for report.
 */
package com.ralvalix.driver.ui.main

import android.content.Intent
import com.mivitra.lib.ui.ViewPager
import com.mivitra.lib.ui.bottom_navigate.SpaceNavigationView
import unnamed.ReportFragment
import unnamed.TripsFragment
import unnamed.ViewIds
import unnamed.ShareModel

class ActionIntentRunnable(intent: Intent?, activity: MainActivity) : Runnable {

    private val activity: MainActivity = activity
    private val intent: Intent? = intent

    override fun run() {
        // A null intent makes every extra null, so nothing happens; a shareModel extra of another
        // type also becomes null through the safe cast.
        val share = intent?.getSerializableExtra("shareModel") as? ShareModel
        val action = intent?.getStringExtra("actionInMain")
        val reportData = intent?.getStringExtra("actionInReport")
        val jobFrameUrl = intent?.getStringExtra("actionInJob")
        if (action != null) {
            // Action strings other than these six match no branch and are ignored.
            when (action) {
                "bookIn" -> {
                    // bookIn calls setBookOffStateFor with false only when the status is not 1,
                    // while bookOff calls it with true only when the status is 1.
                    if (activity.getViewModel()!!.getBookStatus() != 1) {
                        MainActivity.setBookOffStateFor(activity, false)
                    }
                }
                "report" -> {
                    // Example: actionInMain "report" with actionInReport "abc" passes "abc" to
                    // showReport if page 2 holds a ReportFragment, then selects item 2 on bar and
                    // pager; another fragment type still switches the page.
                    val fragment = MainActivity.getFragmentAt(activity, 2)
                    val reportFragment = if (fragment is ReportFragment) fragment else null
                    reportFragment?.showReport(reportData)
                    val navigate = activity.findViewById<SpaceNavigationView>(ViewIds.customBottomBar)
                    navigate?.changeCurrentItem(2)
                    activity.findViewById<ViewPager>(ViewIds.viewPager).setCurrentItem(2, false)
                }
                "job" -> {
                    val fragment = MainActivity.getFragmentAt(activity, 0)
                    val tripsFragment = if (fragment is TripsFragment) fragment else null
                    tripsFragment?.scrollToPage(jobFrameUrl)
                    val navigate = activity.findViewById<SpaceNavigationView>(ViewIds.customBottomBar)
                    navigate?.changeCurrentItem(0)
                    activity.findViewById<ViewPager>(ViewIds.viewPager).setCurrentItem(0, false)
                }
                "map" -> {
                    val navigate = activity.findViewById<SpaceNavigationView>(ViewIds.customBottomBar)
                    navigate?.changeCurrentItem(1)
                    activity.findViewById<ViewPager>(ViewIds.viewPager).setCurrentItem(1, false)
                }
                "bookOff" -> {
                    if (activity.getViewModel()!!.getBookStatus() == 1) {
                        MainActivity.setBookOffStateFor(activity, true)
                    }
                }
                "completeProfile" -> {
                    // The warning appears only when the check is not skipped and the status is not
                    // "completed", the value JsMessageRunnable stores.
                    if (!activity.getViewModel()!!.isProfileCheckSkipped() && activity.getViewModel()!!.getProfileStatus() != "completed") {
                        MainActivity.showWarningProfile(activity)
                    }
                }
            }
        }
        if (share != null) {
            activity.getViewModel()!!.handleShare(share, activity)
        }
    }
}
