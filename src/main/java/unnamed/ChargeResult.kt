package unnamed

/**
 * Answer to charging a saved card: returnCode 200 when done, 113 when Stripe must confirm the
 * payment with clientSecret, otherwise an error code with an optional message.
 */
class ChargeResult(
    var returnCode: Int = 0,
    var clientSecret: String? = null,
    var message: String? = null
)
