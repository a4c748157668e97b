package unnamed

/** Whether the driver has new scheduled trips or requested routes to look at. */
class ScheduleResponse {
    var checkScheduled: Boolean? = null
    var checkRequested: Boolean? = null

    /** The intercity routes with something new for the driver (check = true on those). */
    var notifications: List<ScheduleItem>? = null
}
