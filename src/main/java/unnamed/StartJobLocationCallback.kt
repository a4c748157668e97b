package unnamed

import android.location.Location

/** Starts the shown delivery job; the location goes along when there is one. */
class StartJobLocationCallback(private val fragment: DeliveryFragment) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        if (!fragment.isAdded) return
        fragment.viewModel?.startJob(fragment.book, location)
    }
}
