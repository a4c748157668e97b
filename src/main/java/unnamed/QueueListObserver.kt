/*
 * Passes each emitted IdNamePair list, null included, straight to showQueueList.
 */
package unnamed

import androidx.lifecycle.Observer

class QueueListObserver(private val fragment: HomeFragment) : Observer<ArrayList<IdNamePair>?> {

    override fun onChanged(list: ArrayList<IdNamePair>?) {
        fragment.showQueueList(list)
    }
}
