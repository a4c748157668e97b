package unnamed

/**
 * Wraps the fetchCheckins call as a suspend function for safeApiCall.
 */
class ContactsRequest(

	private val vm: BooksViewModel,
	) : suspend () -> ApiListResponse? {

	override suspend operator fun invoke(): ApiListResponse? {
		return vm.repository.fetchCheckins()
	}
}
