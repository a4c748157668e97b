package unnamed

import kotlinx.coroutines.flow.FlowCollector

class ConfirmDestinationChange(

	private val destination: Address?,
	private val vm: BooksViewModel,
	private val bookId: String,
) {

	suspend fun collect(collector: FlowCollector<Address>) {

		// A null destination emits nothing and never shows loading.
		if (destination != null) {
			vm.showLoading()
			vm.changeDestination(collector, destination, bookId)
		}
	}
}
