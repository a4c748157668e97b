package unnamed

/** The reply of both intercity notification calls is a ScheduleResponse. */
typealias IntercityNotifications = ScheduleResponse
