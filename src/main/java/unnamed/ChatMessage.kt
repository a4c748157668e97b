package unnamed

/**
 * A chat message of a job: which job, its id, whether this driver sent it, the text, the time
 * (epoch milliseconds as text) and its delivery status. Two messages with the same chatId are the
 * same message.
 */
class ChatMessage(
    var bookId: String? = null,
    var chatId: String? = null,
    var isSender: Boolean = false,
    var message: String? = null,
    var time: String? = null,
    var status: Int = 0
) {
    override fun equals(other: Any?): Boolean = other is ChatMessage && other.chatId == chatId

    override fun hashCode(): Int = chatId?.hashCode() ?: 0
}
