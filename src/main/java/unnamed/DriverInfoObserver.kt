/*
 * Forwards each StatusInfo emission, null included, to the fragment's bindQueueResult.
 */
package unnamed

import androidx.lifecycle.Observer

class DriverInfoObserver(private val fragment: HomeFragment) : Observer<StatusInfo?> {

    override fun onChanged(statusInfo: StatusInfo?) {
        fragment.bindQueueResult(statusInfo)
    }
}
