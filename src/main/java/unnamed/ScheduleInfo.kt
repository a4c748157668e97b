package unnamed

/** A schedule of the driver. */
class ScheduleInfo
