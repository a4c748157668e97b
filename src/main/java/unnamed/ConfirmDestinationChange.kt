/*
 * For a non-null destination, shows loading and passes the collector to the view model's
 * destination change; null emits nothing.
 */
package unnamed

import androidx.lifecycle.LiveDataScope

class ConfirmDestinationChange(

	private val destination: Address?,
	private val vm: BooksViewModel,
	private val bookId: String,
) {

	suspend fun collect(collector: LiveDataScope<Address?>) {

		if (destination != null) {
			vm.showLoading()
			vm.changeDestination(collector, destination, bookId)
		}
	}
}
