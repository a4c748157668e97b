package unnamed

/** The priced items of a menu. */
class MenuItemsResponse
