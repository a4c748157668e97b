package unnamed

/**
 * Answer to starting an intercity trip: code 1 means it started; otherwise info tells why not.
 */
class ConfirmedBook(
    var code: Int? = null,
    var info: ApiError? = null
)
