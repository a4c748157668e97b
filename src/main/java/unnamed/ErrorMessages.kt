/*
 * Maps return codes to string resources in three layers. getErrorCode handles 407 by job type,
 * getMessage covers the balance and transfer codes, and any code neither knows falls through to
 * ErrorCode.
 */
package unnamed

import com.mivitra.coastcabdriver.R

/**
 * The text of a server return code for the wallet, top-up and payment screens.
 */
object ErrorMessages {
    @JvmStatic
    fun getErrorCode(returnCode: Int, isDelivery: Boolean = false): Int = when (returnCode) {
        407 -> if (isDelivery) R.string.error_order_overlap else R.string.error_has_book_not_complete
        else -> getMessage(returnCode)
    }

    @JvmStatic
    fun getMessage(returnCode: Int): Int = when (returnCode) {
        402 -> R.string.error_balance_low
        403 -> R.string.error_bank_not_active
        411 -> R.string.error_min_transfer
        412 -> R.string.error_max_transfer
        413 -> R.string.error_transfer_max_per_day
        else -> ErrorCode.getErrorCode(returnCode)
    }

    /**
     * Same as getMessage, except that 411 to 413 read as withdrawal limits: 412 gives
     * error_withdraw_max instead of error_max_transfer.
     */
    @JvmStatic
    fun messageFor(returnCode: Int): Int = when (returnCode) {
        411 -> R.string.error_withdraw_min
        412 -> R.string.error_withdraw_max
        413 -> R.string.error_withdraw_max_per_day
        else -> getMessage(returnCode)
    }
}
