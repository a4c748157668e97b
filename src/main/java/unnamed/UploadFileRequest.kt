/*
 * Wraps the upload call that sends a multipart file and a description and returns a list of
 * strings.
 */
package unnamed

import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadFileRequest(

	private val vm: BooksViewModel,
	private val part: MultipartBody.Part,
	private val description: RequestBody,
) : suspend () -> List<String>? {

	override suspend operator fun invoke(): List<String>? {
		return vm.repository.fetchLocations(part, description)
	}
}
