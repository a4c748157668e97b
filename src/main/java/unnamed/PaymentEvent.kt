package unnamed

import com.google.gson.JsonObject

/**
 * Bus event with the server's answer to adding a card: returnCode, the added card (credit) on
 * success, or an error message.
 */
class PaymentEvent(
    val returnCode: Int,
    val credit: JsonObject? = null,
    val errorMessage: String? = null
)
