package unnamed

import android.webkit.MimeTypeMap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Backs the chat with the passenger of one booking: the stored and loaded messages, sending over
 * the socket, and uploads of photos and voice messages whose links are then sent as messages.
 */
class MessagesViewModel @Inject constructor() : AppViewModel() {

    /** The conversation as loaded from the server. */
    val messageList = MutableLiveData<List<ChatMessage>?>()

    /** A message that arrived while the screen is open. */
    val newMessage = MutableLiveData<ChatMessage?>()

    /** Links of uploaded photos, sent as messages by the screen. */
    val selectedTexts = MutableLiveData<List<String>?>()

    /** Links of uploaded voice messages, sent as messages by the screen. */
    val recordingResults = MutableLiveData<List<String>?>()

    private val messages = HashMap<String, ArrayList<ChatMessage>>()

    fun loadBook(bookId: String?): Book? = repository.getBook(bookId)

    fun getMessagesFor(bookId: String?): List<ChatMessage>? {
        if (bookId == null) return null
        return messages[bookId]
    }

    fun shouldShowSendPhotoTooltip(): Boolean = repository.shouldShowSendPhotoTooltip()

    /** Keeps [message] in the conversation of [book] before it is sent. */
    fun insertMessage(message: ChatMessage, book: Book) {
        val bookId = book.bookId ?: return
        messages.getOrPut(bookId) { ArrayList() }.add(message)
    }

    /** Sends [message] to the passenger of [book]; the server's copy replaces the local one. */
    fun saveMessageToServer(message: ChatMessage, book: Book) {
        val data = JSONObject()
        data.put("bookId", book.bookId)
        data.put("chatId", message.chatId)
        data.put("message", message.message)
        viewModelScope.launch {
            val sent = try {
                withContext(Dispatchers.IO) { repository.sendChat(data) }
            } catch (e: Throwable) {
                null
            }
            // A failed send keeps the message unsent (status 2) so the driver can resend it.
            if (sent != null) {
                message.status = sent.status
                message.time = sent.time ?: message.time
            }
        }
    }

    /** Loads the conversation of [bookId] from the server. */
    fun loadMessages(bookId: String?) {
        if (bookId == null) return
        viewModelScope.launch {
            val loaded = try {
                withContext(Dispatchers.IO) { repository.loadMessage(bookId) }
            } catch (e: Throwable) {
                null
            }
            if (loaded != null) {
                messages[bookId] = ArrayList(loaded)
            }
            messageList.value = loaded
        }
    }

    /** A message received for [bookId] while the chat is open. */
    fun onMessageReceived(message: ChatMessage) {
        val bookId = message.bookId ?: return
        messages.getOrPut(bookId) { ArrayList() }.add(message)
        newMessage.value = message
    }

    /** Uploads a photo (of type [extension]) of [bookId]; its link arrives on [selectedTexts]. */
    fun uploadPhoto(file: File, bookId: String?, extension: String?) {
        upload(file, bookId, extension, selectedTexts)
    }

    /** Uploads a voice message of [bookId]; its link arrives on [recordingResults]. */
    fun sendRecording(file: File, bookId: String?) {
        upload(file, bookId, file.extension, recordingResults)
    }

    private fun upload(file: File, bookId: String?, extension: String?, result: MutableLiveData<List<String>?>) {
        showLoading()
        viewModelScope.launch {
            val links = try {
                withContext(Dispatchers.IO) {
                    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension ?: "")
                    val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(type?.toMediaTypeOrNull()))
                    repository.uploadImageChat(part, (bookId ?: "").toRequestBody("text/plain".toMediaTypeOrNull()))
                }
            } catch (e: Throwable) {
                null
            }
            hideLoading()
            result.value = links
        }
    }
}
