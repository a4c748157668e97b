package unnamed

/** The intercity routes with something new for the driver (check = true on those). */
class IntercityNotifications {
    var notifications: List<ScheduleItem>? = null
}
