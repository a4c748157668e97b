/*
 * Opens the deposit dialog for each non-null BalanceResponse; null emissions are ignored.
 */
package unnamed

import androidx.lifecycle.Observer

class QueueUpdateObserver(private val fragment: HomeFragment) : Observer<BalanceResponse?> {

    override fun onChanged(response: BalanceResponse?) {
        response?.let { fragment.showDepositDialog(it) }
    }
}
