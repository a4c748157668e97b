package unnamed

import com.mivitra.coastcabdriver.R

/**
 * The text of a banking-profile return code.
 */
object ServerErrors {
    @JvmStatic
    fun getMessageRes(returnCode: Int): Int = when (returnCode) {
        403 -> R.string.error_bank_not_active
        else -> ErrorCode.getErrorCode(returnCode)
    }
}
