package unnamed

/** The category of the driver's vehicle or service, as cached. */
class CategoryInfo
