package unnamed

/** Whether the driver has new scheduled trips or requested routes to look at. */
class ScheduleResponse {
    var checkScheduled: Boolean? = null
    var checkRequested: Boolean? = null
}
