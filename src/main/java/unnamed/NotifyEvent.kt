package unnamed

/**
 * Bus event from the wallet screens: whether balances changed (isUpdate), where from ("notify",
 * "topup", "bankAccount", "creditWallet", or a transaction id) and whether that transaction is
 * still pending.
 */
class NotifyEvent(val isUpdate: Boolean, val from: String? = null, val isPending: Boolean = false)
