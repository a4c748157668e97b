/*
 * Wraps the check-ins fetch as a parameterless suspend function.
 */
package unnamed

class ContactsRequest(

	private val vm: BooksViewModel,
	) : suspend () -> ContactsResponse? {

	override suspend operator fun invoke(): ContactsResponse? {
		return vm.repository.fetchCheckins()
	}
}
