package unnamed

import javax.inject.Inject

/**
 * Backs the bookings report filter: the driver's currencies, the clock format for the pickers,
 * and the events the screen turns into its no-result and connection messages.
 */
class ReportBookingDetailViewModel @Inject constructor() : AppViewModel() {
    val noResultsEvent = LiveData2<Any>()
    val connectionErrorEvent = LiveData2<Any>()

    val currencies: List<Currency>?
        get() = repository.currencies

    val is24HourFormat: Boolean
        get() = repository.is24HourFormat()
}
