package unnamed

/**
 * Bus event posted once an intercity trip is started, so screens listing offers close or reload.
 */
class OfferRefreshEvent
