package unnamed

/** The driver's saved cards (getListCard). */
class CardListResponse
