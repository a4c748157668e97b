package unnamed

import java.io.Serializable

/** The bookings-report filter: currency, date range and payment type (index in the type list). */
class ReportFilter : Serializable {
    var currency: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var type: Int = 0
}
