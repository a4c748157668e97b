package unnamed

/** A page of the driver's credit-wallet (deposit) transactions. */
class DepositHistoryResponse {
    var list: List<Transaction>? = null
}
