package unnamed

/** The fleet operator's payout settings, as cached: whether drivers may change their bank account. */
class OperatorInfo {
    var allowDrvUpdateBanking: Boolean? = null
}
