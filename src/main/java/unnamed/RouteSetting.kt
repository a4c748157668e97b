package unnamed

import java.io.Serializable

/**
 * Settings of one direction of an intercity route: its length, the price per seat in each
 * currency, and the departure times for each day of the week (0 = Sunday).
 */
class RouteSetting(
    var distance: Double? = null,
    var pricePerSeat: List<CreditWallet>? = null,
    var schedules: List<Schedule>? = null
) : Serializable {

    class Schedule(
        var dayOfWeek: Int? = null,
        var times: List<ScheduleTime> = emptyList()
    ) : Serializable
}
