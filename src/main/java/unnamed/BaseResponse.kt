package unnamed

import java.io.Serializable

/**
 * The fields every server answer carries: its return code (200 = done) and an optional message.
 */
open class BaseResponse : Serializable {
    var returnCode: Int = 0
    var message: String? = null
}
