package unnamed

/** A page of the driver's receipts. */
class ReceiptListResponse {
    var returnCode: Int = 0
    var response: ArrayList<Receipt>? = null
}
