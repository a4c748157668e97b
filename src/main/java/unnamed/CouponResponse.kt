package unnamed

/** The reply to applying a coupon. */
class CouponResponse
