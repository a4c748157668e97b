/*
 * Uploads one file as a PNG multipart part, with the booking id as a text part, and shows loading
 * around the call. It emits the recipient order with the returned URLs, or with an empty list if
 * the call returns null.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class UploadFileCollector(

	private val bookId: String,
	private val file: File,
	private val vm: BooksViewModel,
	private val recipient: Recipient?,
	private val pendingAction: Int,

	) {

	suspend fun collect(collector: FlowCollector<Pair<Int?, List<String>>>) {

		// request body carrying the booking id
		val description: RequestBody = bookId.toRequestBody("text/plain".toMediaType())
		val mediaType = "image/png".toMediaType()
		val requestFile = file.asRequestBody(mediaType)
		val part = MultipartBody.Part.createFormData(

			"files",
			file.name,
			requestFile
		)

		vm.showLoading()
		val list = ViewUtils.safeApiCall(UploadFileRequest(vm, part, description))
		vm.hideLoading()
		if (list == null) {
			collector.emit(recipient?.order to mutableListOf())
		} else {
			val mutableList = mutableListOf<String>()
			list.forEach { file ->
				var url = file
				// Entries that do not start with "http" get the repository's nickname value
				// prefixed.
				if (!file.startsWith("http")) url = vm.repository.nickname + url
				mutableList.add(url)
			}
			// The flag is true only when pendingAction is 1235.
			vm.repository.updateBookItems(
				bookId,
				pendingAction == 1235,
				mutableList
			)
			collector.emit(recipient?.order to mutableList)
		}
	}
}
