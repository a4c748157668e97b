package unnamed

/** The topupDriverBalance reply: the charge result, a ChargeResult. */
typealias TopupDriverBalance = ChargeResult
