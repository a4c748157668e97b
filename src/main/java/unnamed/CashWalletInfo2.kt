package unnamed

/** The top-up promotion of the cash wallet: the bonus for the amount, a text and a banner image. */
class CashWalletInfo2 {
    var bonus: Double = 0.0
    var description: String = ""
    var banner: String = ""
}
