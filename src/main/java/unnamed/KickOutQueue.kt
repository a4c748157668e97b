package unnamed

import java.io.Serializable
import javax.inject.Inject

/**
 * Bus event / notification extra: the driver was kicked out of the queue. showToast says whether
 * the app was in the foreground when it happened.
 */
class KickOutQueue @Inject constructor() : Serializable {
    var showToast: Boolean = false

    /** The same flag under the name the home screen reads. */
    val isShowToast: Boolean get() = showToast
}
