package unnamed

import java.io.Serializable

/** The passengers near the driver, drawn as the heat map. */
typealias PaxLocation = HeatMapResponse

/** An intercity trip's detail. */
typealias TripDetailResponse = IntercityTrip

/** The driver's wallet balances. */
typealias WalletBalance = WalletInfo

/** The driver's settlement report. */
typealias ReportSettlement = SettlementResponse

/** The marketplace bookings near the driver. */
typealias MarketplaceListResponse = BookingListResponse

/** A queue's notification range: the driver is told when fewer than [range] cars are ahead. */
class QueueItem2 : Serializable {
    var range: Int = 0
    var name: String? = null
}

/** The driver's licence: active, expired, and when it expires. */
class RankInfo : Serializable {
    var isActive: Boolean? = null
    var isExpired: Boolean? = null
    var expiryDate: String? = null
}

/** The driver's app settings stored locally. */
class AppSetting : Serializable {
    var isNotificationEnabled: Boolean = true
}

