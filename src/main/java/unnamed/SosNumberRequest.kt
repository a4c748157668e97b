/*
 * Wraps the help lookup for a given JSON body as a suspend function.
 */
package unnamed

import org.json.JSONObject

class SosNumberRequest(

	private val vm: BooksViewModel,
	private val objects: JSONObject,
	) : suspend () -> NearbyPlace? {

	override suspend operator fun invoke(): NearbyPlace? {
		return vm.repository.fetchHelp(objects)
	}
}
