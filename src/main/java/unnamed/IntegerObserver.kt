/*
 * Forwards each Int emission, null included, to the fragment's leaveQueue.
 */
package unnamed

import androidx.lifecycle.Observer

class IntegerObserver(private val fragment: HomeFragment) : Observer<Int?> {

    override fun onChanged(integer: Int?) {
        fragment.leaveQueue(integer)
    }
}
