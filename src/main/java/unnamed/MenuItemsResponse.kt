package unnamed

/** A menu with its items: a MenuResponse. */
typealias MenuItemsResponse = MenuResponse
