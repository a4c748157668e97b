package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sends the failed payment of [bookId] back to the passenger (socket `request_change_payment_method`):
 * the amount due and the authorised amount as shown to the driver, and for card payments that
 * need the passenger's confirmation the gateway's client secret, or the link ([url], [type],
 * [isDeepLink]) to open. The answer comes back as a PaymentResponse or PaymentTypeEvent on the bus.
 */
fun BooksViewModel.resendPayment(
    bookId: String?,
    psgUserId: String?,
    returnCode: Int,
    total: String?,
    authAmount: String?,
    clientSecret: String? = null,
    url: String? = null,
    type: String? = null,
    isDeepLink: Boolean? = null
) {
    val data = JSONObject()
    data.put("bookId", bookId)
    data.put("psgUserId", psgUserId)
    data.put("returnCode", returnCode)
    data.put("total", total)
    data.put("authAmount", authAmount)
    if (clientSecret != null) data.put("clientSecret", clientSecret)
    if (url != null) data.put("url", url)
    if (type != null) data.put("type", type)
    if (isDeepLink != null) data.put("isDeepLink", isDeepLink)
    CoroutineScope(Dispatchers.Main).launch {
        try {
            repository.remoteSource.requestChangePaymentMethod(data)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
