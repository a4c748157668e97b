package unnamed

/** Bus event: the trip lists should reload. */
class RefreshEvent
