package unnamed

import java.io.Serializable

/**
 * The answer to an offer action (accept, deny): its return code, the job limit behind a 4xx
 * refusal, and the buttons of the dialog the server asks to show.
 */
open class ApiResponse : BaseResponse(), Serializable {
    var limit: Int = 0
    var buttons: ArrayList<ActionButton>? = null
}
