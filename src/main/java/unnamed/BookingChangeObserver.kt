/*
 * Observer that opens the fragment's SOS dialog on every change and ignores the emitted value.
 */
package unnamed

import androidx.lifecycle.Observer

class BookingChangeObserver(val fragment: PaymentFragment) :
     Observer<NearbyPlace?> {
    override fun onChanged(value: NearbyPlace?) {
        showSosDialogOf(fragment)
    }
}
