package unnamed

/** Bus event: a marketplace or reservation job arrived. */
class MarketEvent(val booking: Book)
