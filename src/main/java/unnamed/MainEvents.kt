package unnamed

import java.io.Serializable

/** When the driver went off duty and for how many minutes (0: until turned on again). */
class BookOffRecord(val min: Int, val time: Long) : Serializable

/** A change to one of the driver's bookings, pushed by the server; also sent in intents. */
class BookUpdateEvent(val book: Booking) : Serializable

/** The socket's connection state changed ("reconnect", "disconnect", ...). */
class ConnectionEvent(val state: String)

/** The driver's on/off-duty state was changed elsewhere (1 on duty, 2 off duty). */
class OperationEvent(val status: Int)

/** The driver's profile changed on the server and has to be read again. */
class ProfileEvent

/** The server found the driver's profile incomplete. */
class ProfileIncompleteEvent : Serializable

/** The main screen must be rebuilt (e.g. after a language change). */
class RecreateEvent

/** The main screen must close. */
class FinishMainEvent

/** The list of the driver's trips changed. */
class TripsChangedEvent

/** The trip list finished loading; [count] trips need attention. */
class TripsLoadedEvent(val count: Int)

/** The number of unread inbox messages, as the main screen names the inbox's count event. */
typealias UnreadCountEvent = BadgeCountEvent

/** The server's unread inbox count. */
typealias UnreadResponse = InboxUnreadResponse

/** The unread inbox count as the main screen names it. */
typealias InboxUnread = UnreadResponse

/** The driver info the server sends after login or a change of vehicle. */
class DriverInfoResponse : Serializable {
    var returnCode: Int = 0
}

/** The extra that opens the profile update from a notification. */
class IncompleteProfileModel : Serializable

/** A queue status change for the driver (e.g. being removed from a queue). */
class OperationStatus(val status: Int) : Serializable

/** The notification extra when the driver is kicked out of a queue. */
typealias KickoutModel = OperationStatus

/** A queue notification's answer: [action] 1 joins queue [model] at once, 2 asks first. */
class EnterQueueModel(val action: Int, val model: EnterQueue) : Serializable

/** Settings the server sends for the driver. */
class SettingModel : Serializable {
    var driverSetting: DriverSetting? = null

    class DriverSetting : Serializable {
        /** When the face-mask check is required. */
        var needToVerify: DriverData.MaskFaceSetting? = null
    }
}

/** A marketplace booking arrived (or changed) while the nearby list is open. */
class NewTripEvent(val book: Book)

/** The app language was changed in the settings. */
class LanguageChangedEvent
