package unnamed

/** The driver's last position, as cached. */
class PositionInfo
