package unnamed

/** Promotions for the driver. */
class PromoResponse
