package unnamed

/** An item of the cached trips list. */
class TripListItem
