package unnamed

/** The getListCard reply: the saved cards and payment settings, a PaymentConfig. */
typealias CardListResponse = PaymentConfig
