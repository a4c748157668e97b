package unnamed

/** The driver's statistics, as cached. */
class DriverStatistic
