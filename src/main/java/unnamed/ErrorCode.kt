package unnamed

import com.mivitra.coastcabdriver.R

/**
 * The text of a server return code, for the card and payment screens.
 */
object ErrorCode {
    @JvmStatic
    fun getErrorCode(returnCode: Int): Int = when (returnCode) {
        415 -> R.string.error_415
        524 -> R.string.error_524
        543 -> R.string.error_543
        503 -> R.string.error_server_unavailable
        408 -> R.string.error_job_timeout
        else -> R.string.error_connection
    }
}
