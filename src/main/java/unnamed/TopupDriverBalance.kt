package unnamed

/** The reply to topping up the driver's balance. */
class TopupDriverBalance
