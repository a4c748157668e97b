package unnamed

/**
 * Answer to a seat offer: a result code such as "Success" or "NotEnoughBalanceForAll", and the
 * trip that was created, if any.
 */
class OfferResponse(
    var code: String? = null,
    var trip: Trip? = null
)
