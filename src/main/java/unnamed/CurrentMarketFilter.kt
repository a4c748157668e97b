package unnamed

import java.io.Serializable
import java.util.Date

/** The driver's marketplace filter: zones, job types, payment options and custom dates. */
class CurrentMarketFilter : Serializable {
    var zones: ArrayList<ZoneResponse.Zone> = ArrayList()
    var arrayServices: ArrayList<ServiceOption> = ArrayList()
    var arrayAddl: ArrayList<ServiceOption> = ArrayList()
    var arrayDate: ArrayList<Date> = ArrayList()
}
