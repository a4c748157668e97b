package unnamed

/** A route as the route screens and the route detail call name it: the same thing as ScheduleItem. */
typealias RouteModel = ScheduleItem
