/*
 * Sets the screen title and builds a three-tab pager of receipt lists whose tabs show labelled
 * titles. Each page is created by a factory lambda only when the pager asks for it. The transport
 * and intercity tabs are ReceiptListFragment instances for their kind, and the delivery tab comes
 * from the injected provider.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import javax.inject.Provider

/**
 * Trip history: one tab each for transport, intercity and delivery receipts.
 */
class HistoryFragment @Inject constructor() : BaseFragment<ReceiptViewModel>() {

    @Inject
    lateinit var deliveryFragmentProvider: Provider<ReceiptDeliveryFragment>

    override fun getLayoutId() = R.layout.history_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.trip_history))
        val pages = listOf<Pair<Int, () -> Fragment>>(
            R.string.tab_transport to { ReceiptListFragment.newInstance("transport") },
            R.string.tab_intercity to { ReceiptListFragment.newInstance("intercity") },
            R.string.tab_delivery to { deliveryFragmentProvider.get() }
        )
        val pager = view.findViewById<ViewPager>(R.id.vpHistory)
        // A limit equal to the page count keeps all three tabs alive once they have been created,
        // so switching tabs does not rebuild them.
        pager.offscreenPageLimit = pages.size
        // With this behaviour only the visible page is resumed, and the other pages stay at most
        // started.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            // Each tab pages through its own receipts, so each keeps its own view model.
            override fun getItem(position: Int): Fragment = pages[position].second().also { (it as BaseFragment<*>).ownViewModel = true }
            override fun getPageTitle(position: Int): CharSequence = getString(pages[position].first)
        }
        // The tab labels are taken from the adapter's getPageTitle.
        view.findViewById<TabLayout>(R.id.tabHistory).setupWithViewPager(pager)
    }
}
