package unnamed

/** The reply to saving the bank account: the code and, on failure, the server's message. */
class SaveBankResponse {
    var returnCode: Int = 0
    var response: Message? = null

    class Message {
        var message: String? = null
    }
}
