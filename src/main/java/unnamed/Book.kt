/*
 * Models one driver job built from server JSON and derives the flags and stop lists the screens
 * need from it. Parsing goes from parseBook or parseBookList into BookJsonAdapter.deserialize,
 * which copies nested request, passenger, timing and delivery fields into the mutable properties.
 * The adapter sets the status from several sources in a fixed order, so later keys overwrite
 * earlier ones. Getters such as isChauffeur, isTransport and isShowCancel read those properties,
 * and listLocationItems and listShuttleLocationItems turn pickup, destination, route points and
 * delivery recipients into ordered StopLocation lists. toJson goes back through the same adapter,
 * which writes only pickup, destination and a platform tag.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.mivitra.coastcabdriver.R
import java.io.Serializable
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale

@Suppress("UNUSED", "MemberVisibilityCanBePrivate", "unused")
class Book : Serializable {

    /**
     * Constants shared by the parser and the getters. Numeric codes are reused across groups and
     * inside a group, so an equality check against one constant also matches every other constant
     * with the same number.
     */
    companion object {

        /**
         * Values compared with jobType. isFood and isMart ignore case, while isShowCancel and
         * listLocationItems compare DELIVERY exactly.
         */
        const val MART = "mart"
        const val FOOD = "food"
        const val DELIVERY = "delivery"

        /**
         * Status codes stored in status. UPDATE and OFFERED are both 1, ADD and CONFIRM are both
         * 2, CONTINUE and BOOKED are both 3, COMPLETE and ENGAGED are both 4, and RECEIVED and
         * DROPPED_OFF are both 5, so each pair is indistinguishable at runtime.
         */
        const val CANCEL = -1
        const val NONE = 0
        const val UPDATE = 1
        const val OFFERED = 1
        const val ADD = 2
        const val CONTINUE = 3
        const val COMPLETE = 4
        const val RECEIVED = 5
        const val DROPPED_OFF = 5
        const val PENDING = 11
        const val STOPPED = 6
        const val COMPLETED = 7
        const val B_INCIDENT = 8
        /**
         * setStatus never produces this value, because the string "incident" maps to B_INCIDENT
         * (8).
         */
        const val INCIDENT = -2
        const val NO_SHOW = 9
        const val B_CANCELED = 10
        const val CONFIRM = 2
        const val BOOKED = 3
        const val ENGAGED = 4
        const val PRE = 13
        const val ACTION = 12

        //1 - cash, 2 - personal card, 3 - partner card, 4 - corporate card, 5 - direct billing, 6 - fleet card, 7 - prepaid, 9 - apple pay
        const val CASH = 1
        const val PERSONAL = 2
        const val PARTNER_CARD = 3
        const val CORPORATE = 4
        const val DIRECT_BILLING = 5
        const val FLEET_CARD = 6
        const val PRE_PAID = 7
        /**
         * Payment codes above 9 reuse numbers from the status group: DMC_CARD is 12 like ACTION,
         * PAX_WALLET is 13 like PRE, and TNG_WALLET is 14 like DELIVERING. They never clash,
         * because payment codes live in paymentType and statuses live in status.
         */
        const val QR_CODE = 8
        const val APPLE_PAY = 9
        const val VIPPS = 20
        const val TNG_WALLET = 14
        const val PAX_WALLET = 13

        /**
         * Delivery status codes. ARRIVED (17) has the same number as CASH_BY_RECIPIENT, and
         * DELIVERED (16) has the same number as CASH_BY_SENDER, but they are only ever compared
         * with status.
         */
        const val ARRIVED = 17
        const val OTW_MERCHANT = 18
        const val ACCEPTED = 19
        const val DELIVERING = 14

        /**
         * Both cash variants get the plain cash label in paymentTextRes and count as offline in
         * isOfflinePayment.
         */
        const val CASH_BY_SENDER = 16
        const val CASH_BY_RECIPIENT = 17
        const val DELIVERED = 16
        const val COLLECTING = 15
        const val EXTERNAL_WALLET = 21

        const val DMC_CARD = 12
        /**
         * Compared exactly, with case, against bookFrom in isCarHailing.
         */
        const val CAR_HAILING = "Car-hailing"

        /**
         * obj.toString() must produce the text of one JSON object, for example a JSONObject or a
         * raw string. Registering the adapter sends the whole object through
         * BookJsonAdapter.deserialize instead of reflective field mapping. A new Gson is built on
         * every call, and malformed text makes Gson throw.
         */
        fun parseBook(obj: Any): Book {
            val gson = GsonBuilder()
                .registerTypeAdapter(Book::class.java, BookJsonAdapter())
                .create()
            return gson.fromJson(obj.toString(), Book::class.java)
        }

        /**
         * The anonymous TypeToken keeps the generic List<Book> type, so Gson knows the element
         * type and sends each array element through the registered Book adapter.
         */
        fun parseBookList(obj: Any): List<Book> {
            val gson = GsonBuilder()
                .registerTypeAdapter(Book::class.java, BookJsonAdapter())
                .create()
            return gson.fromJson(
                obj.toString(),
                object : TypeToken<List<Book>>() {}.type
            )
        }

        /**
         * Returns a string resource id for a payment code, or 0 for null or any unlisted code, so
         * callers must check for 0 before resolving it. For example, 16 gives the cash label and
         * 20 gives the wallet label.
         */
        fun paymentTextRes(bookPayment: Int?): Int {
            return when (bookPayment) {
                CASH, CASH_BY_SENDER, CASH_BY_RECIPIENT -> R.string.cash
                PERSONAL -> R.string.personal_card
                PARTNER_CARD -> R.string.partner_card
                CORPORATE -> R.string.corporate_card
                DIRECT_BILLING -> R.string.direct_invoicing
                FLEET_CARD -> R.string.external_card
                PRE_PAID -> R.string.corporate_prepaid
                QR_CODE -> R.string.qr_code
                APPLE_PAY -> R.string.apple_pay
                DMC_CARD -> R.string.credit_external
                PAX_WALLET, VIPPS, EXTERNAL_WALLET -> R.string.wallet
                TNG_WALLET -> R.string.tng_ewallet
                else -> 0
            }
        }
    }

    var isShareTimeout: Boolean = false
    /**
     * Stays "transport" unless the JSON carries a top-level jobType, which the adapter reads near
     * the end.
     */
    var jobType: String = "transport"
    var paymentType: Int? = null
    var distance: Double = 0.0
    var lat: Double = 0.0
    var lng: Double = 0.0
    var distanceMarket: Double = 0.0
    var estimate: Double = 0.0
    var estimateMarket: Double = 0.0
    var isReservation: Boolean = false
    /**
     * Filled from request.estimate.fare.etaFare. isHideEta treats exactly 0.0 differently from
     * null.
     */
    var fare: Double? = null
    var totalWithoutPromo: Double? = null
    var typeRate: Int? = null
    /**
     * The getter turns the literal "Now" into null, so immediate bookings read as having no
     * scheduled time. listShuttleLocationItems then shows no duration label for them.
     */
    var pickUpTime: String? = null
        get() {
            return if ("Now" == field) {
                null
            } else {
                field
            }
        }
    var shortTrip: Boolean = false
    var remainingAmount: Double = 0.0
    var pickup: Address? = null
    var destination: Address? = null
    var extraDestination: ArrayList<Address>? = null
    /**
     * Top-level puPoints and doPoints parsed by PointUtils. They feed the chauffeur branch of
     * listLocationItems and every entry of listShuttleLocationItems.
     */
    var puPoints: ArrayList<RoutePoint>? = null
    var doPoints: ArrayList<RoutePoint>? = null
    var services: ArrayList<BookService>? = null
    /**
     * The -1 default stays only when the JSON has no code key.
     */
    var code: Int? = -1
    var countdownDuration: Int? = null
    var hourly: Int = 0
    var packageRateName: String? = null
    /**
     * The adapter fills typeMode and bookType from the same request.type key. typeMode is written
     * only when that value is not JSON null.
     */
    var typeMode: Int = 0
    var paxNumber: Int? = null
    var luggageNumber: Int? = null
    /**
     * Read from request.overviewPolyline.points, and stays empty when that object is absent or
     * null.
     */
    var overviewPolyline: String = ""
    var etaFare: EtaFare? = null
    var instructions: Instruction? = null
    var note: String? = null
    var flightNumber: String? = null
    var faFlightID: String? = null
    var airline: String? = null
    /**
     * Read from flightInfo.type, and stays -1 when that key is absent or null.
     */
    var type: Int? = -1
    var ident: String? = null
    /**
     * Read from the lowercase keys departuretime and arrivaltime inside flightInfo, and stays 0
     * when they are absent.
     */
    var departureTime: Long? = 0L
    var arrivalTime: Long? = 0L
    var bookType: Int = 0
    /**
     * Holds request.promoValue as sent, but is replaced by the formatted discount label whenever
     * request.promoInfo carries a type.
     */
    var promoValue: String? = null
    var receivedTime: Long = 0
    var tip: Double = 0.0
    var isNewTips: Boolean = false
    var psgFirstName: String? = null
    var psgLastName: String? = null
    /**
     * Written in order from engagedInfo.duration, then durationInfo.engaged, then, for DROPPED_OFF
     * bookings, the millisecond gap between the pickup and drop-off timestamps. The last source
     * present wins.
     */
    var duration: Long = 0
    /**
     * Any value above 0 read from durationInfo.arrived forces status to ARRIVED during parsing.
     */
    var arrived: Long = 0
    var isArriving: Boolean = false
    var status: Int = 0
    var pricingType: Int = 0
    var bookId: String? = null
    var vehicleType: String? = null
    var updateStatus: Int = 0
    var isShowNavigate: Boolean = false
    /**
     * Normally derived in setStatus. A driver cancel forces it to true.
     */
    var isStartTrip: Boolean = false
    var isAssignedJob: Boolean = false
    var isFCM: Boolean = false
    /**
     * Read from the top-level isMultiPoints flag and false when that flag is absent. Together with
     * isShuttle it decides isChauffeur.
     */
    var isMultiPoints: Boolean = false
    var createdTime: String? = null
    var droppedOffTime: String? = null
    var isNewJobInGroup: Boolean = false
    var requestId: String? = null
    var tripId: String? = null
    var currencyISO: String? = null
    var preMode: String? = null
    var walletName: String? = null
    var marketplace: Boolean = false

    //For intercity
    var intercityInfo: IntercityInfo? = null
    /**
     * Filled from top-level totalCharged, paymentType, promoAmount and promoCustomerType. These
     * are kept apart from the request-level paymentType and promoCustomerType.
     */
    var totalChargedInterFinish: Double? = 0.0
    var promoCustomerTypeInterFinish: String? = null
    var paymentTypeInterFinish: Int? = null
    var promoAmountInterFinish: Double? = 0.0
    var msg: String = ""
    var promoCustomerType: String? = null
    /**
     * True only when promoCustomerType, trimmed, equals "referral" in any case. A null type gives
     * false.
     */
    val isFounderFund: Boolean
        get() = "referral".equals(promoCustomerType?.trim(), ignoreCase = true)

    var offerInterval: String? = null

    var isServiceActive: Boolean = false

    /**
     * When true, isShowCancel allows cancelling while the job is ENGAGED.
     */
    var superHelper: Boolean = false
    /**
     * Source label of the booking, checked by isFromPartner (lowercased) and isCarHailing (exact).
     */
    var bookFrom: String? = null
    var isHighLight: Boolean = false
    /**
     * Exact, case-sensitive match on jobType.
     */
    val isShuttle: Boolean
        get() = jobType == "shuttle"
    /**
     * Set to 1 only when a drvCancel object with a status is parsed.
     */
    var canceled: Int = 0

    // A sound value of 0 falls back to 1
    var sound: Int = 1
        get() {
            return if (field == 0) 1 else field
        }

    /**
     * Kept only when the top-level delivery flag is true, because the adapter otherwise sets it
     * back to null. A non-null value makes isDelivery true and isTransport false.
     */
    var deliveryInfo: DeliveryInfo? = null

    var goodPhotos: ArrayList<String>? = null
    var deliveryPhotos: ArrayList<String>? = null
    val paymentText: Int
        get() = paymentTextRes(paymentType)
    var iconUrl: String? = null

    var dropOffOrder: Int? = null
    var pickUpOrder: Int? = null
    var rank: Int = 0
    var corporateId: String? = null
    var isAirline: Boolean = false
    var driverUserId: String? = null
    var voipAccount: String? = null
    var psgFleetId: String? = null

    var psgUserId: String? = null
    var psgAvatar: String? = null
    /**
     * Two values taken from the first two elements of psgInfo.geo.
     */
    var geo: DoubleArray? = null
    var fleetId: String? = null
    var isShareLocation: Boolean = false
    var psgPhone: String? = null
    var creditInfo: CardModel? = null

    var isDispatchRideSharing: Boolean = false
    var isDispatchImmediate: Boolean = false
    /**
     * With an empty or null airline this returns flightNumber alone, which may be null. Otherwise
     * it joins the two with " - ", so airline "XY" and flight "123" give "XY - 123".
     */
    val airlineAndFlight: String?
        get() {
            return if (TextUtils.isEmpty(airline)) {
                flightNumber
            } else {
                String.format("%s - %s", airline, flightNumber)
            }
        }

    /**
     * True only when the caller has VoIP on, voipAccount is non-empty and bookFrom is not a
     * partner source.
     */
    fun isShowVoip(isVoip: Boolean): Boolean {
        if (isVoip) {
            if (!voipAccount.isNullOrEmpty() && !isFromPartner()) {
                return true
            }
        }
        return false
    }

    /**
     * Delivery jobs (deliveryInfo set) and intercity jobs (tripId set) are both excluded.
     */
    val isTransport: Boolean
        get() = deliveryInfo == null && tripId.isNullOrEmpty()

    val isCarHailing: Boolean
        get() = bookFrom == CAR_HAILING

    /**
     * A tooltip is shown only for plain transport jobs that are neither shuttle nor car-hailing.
     */
    fun showToolTip(): Boolean = isTransport && !isShuttle && !isCarHailing

    fun hasFlightInfo(): Boolean = !TextUtils.isEmpty(flightNumber) || !TextUtils.isEmpty(airline)

    /**
     * Builds the ordered stops in this sequence: the passenger pickup (non-chauffeur only), the
     * first merchant, the chauffeur pickups, the extra destinations (non-chauffeur only), the
     * delivery recipients, the chauffeur drop-offs, and finally destination when there are no
     * recipients. itemIndex is one counter shared across points, extras and recipients, so it
     * gives positions in the combined sequence.
     */
    fun listLocationItems(
        isPresetHeader: Boolean = false,
        isShowOTW: Boolean = false,
        isHideCompletePoint: Boolean = false
    ): ArrayList<StopLocation> {
        val listLocation = arrayListOf<StopLocation>()
        // This local shadows the isMultiPoints property. It is true for chauffeur jobs, for any
        // extra destination, or for more than one recipient. One recipient, no extras and no
        // chauffeur gives false.
        val isMultiPoints = isChauffeur || !extraDestination.isNullOrEmpty() ||
                (deliveryInfo?.recipients?.size ?: 0) > 1
        // Chauffeur jobs take their pickups from puPoints instead of pickup.
        if (pickup != null && !isChauffeur) {
            listLocation.add(
                StopLocation(
                    type = LocationItemType.PICK_UP,
                    address = pickup,
                    isPresetHeader = isPresetHeader,
                    isMultiPoints = isMultiPoints
                )
            )
        }
        // Only the first merchant is added, and isPresetHeader keeps its default.
        if (!deliveryInfo?.merchants.isNullOrEmpty()) {
            val merchant = deliveryInfo?.merchants?.get(0)
            listLocation.add(
                StopLocation(
                    type = LocationItemType.PICK_UP,
                    address = merchant?.address,
                    isMultiPoints = isMultiPoints
                )
            )
        }
        // Starts at -1 so the first counted stop gets 0. The pickup, merchant and final
        // destination entries carry no index.
        var itemIndex = -1
        if (isChauffeur) {
            // The index is incremented before the skip check, so a hidden point still uses up its
            // number. With two pickups where the first is ENGAGED and hiding is on, only the
            // second is listed, with index 1.
            puPoints?.forEach { point ->
                itemIndex++
                if (isHideCompletePoint && point.statusInt == ENGAGED) {
                    // return@forEach skips only this point, acting like continue.
                    return@forEach
                }
                listLocation.add(
                    StopLocation(
                        type = LocationItemType.PICK_UP,
                        address = point.address,
                        isPresetHeader = isPresetHeader,
                        isMultiPoints = isMultiPoints,
                        itemIndex = itemIndex
                    )
                )
            }
        }
        // Chauffeur jobs ignore extraDestination and use doPoints instead.
        extraDestination?.let {
            if (!isChauffeur) {
                for (address in it) {
                    itemIndex++
                    listLocation.add(
                        StopLocation(
                            type = LocationItemType.DESTINATION,
                            address = address,
                            isPresetHeader = isPresetHeader,
                            isMultiPoints = isMultiPoints,
                            isShowOTW = isShowOTW,
                            itemIndex = itemIndex
                        )
                    )
                }
            }
        }
        // For recipients, isPresetHeader comes from the job type (delivery, parcel or shopForYou)
        // rather than from the parameter, and isShowOTW is not passed.
        deliveryInfo?.recipients?.let {
            if (!it.isNullOrEmpty()) {
                for (recipient in it) {
                    itemIndex++
                    listLocation.add(
                        StopLocation(
                            type = LocationItemType.DESTINATION,
                            address = recipient.address,
                            isPresetHeader = listOf(DELIVERY, "parcel", "shopForYou").contains(jobType),
                            packageInfo = recipient.packageInfo,
                            isMultiPoints = isMultiPoints,
                            itemIndex = itemIndex
                        )
                    )
                }
            }
        }
        // Runs after the recipients, so drop-off indexes continue from where the pickup count
        // stopped.
        if (isChauffeur) {
            doPoints?.forEach { point ->
                itemIndex++
                if (isHideCompletePoint && point.statusInt == DROPPED_OFF) {
                    return@forEach
                }
                listLocation.add(
                    StopLocation(
                        type = LocationItemType.DESTINATION,
                        address = point.address,
                        isPresetHeader = isPresetHeader,
                        isMultiPoints = isMultiPoints,
                        itemIndex = itemIndex,
                        isShowOTW = isShowOTW
                    )
                )
            }
        }
        // The plain destination is the final stop only when no recipient list exists, so a
        // delivery end point is not listed twice.
        if (deliveryInfo?.recipients.isNullOrEmpty() && destination != null && !isChauffeur) {
            listLocation.add(
                StopLocation(
                    type = LocationItemType.DESTINATION,
                    address = destination,
                    isPresetHeader = isPresetHeader,
                    isShowOTW = isShowOTW,
                    isMultiPoints = isMultiPoints
                )
            )
        }
        return listLocation
    }

    /**
     * Maps a server status string to a code, and any unknown string maps to NONE. isStartTrip is
     * then derived from the result. For example, "booked" gives 3, which is not excluded, so
     * isStartTrip is true. "offered" gives 1, which equals UPDATE in the exclusion list, so
     * isStartTrip is false.
     */
    fun setStatus(status: String) {
        this.status = when (status) {
            "collecting" -> COLLECTING
            "booked" -> BOOKED
            "engaged" -> ENGAGED
            "offered" -> OFFERED
            "canceled" -> B_CANCELED
            "arrived" -> ARRIVED
            "otwMerchant" -> OTW_MERCHANT
            "confirmed" -> CONFIRM
            "delivering" -> DELIVERING
            "action" -> ACTION
            "delivered" -> DELIVERED
            "droppedOff" -> DROPPED_OFF
            "completed" -> COMPLETED
            "incident" -> B_INCIDENT
            "noShow" -> NO_SHOW
            "pending" -> PENDING
            "pre" -> PRE
            else -> NONE
        }
        // The trip counts as started for every code outside NONE, UPDATE (the same value as
        // OFFERED), CONFIRM, PENDING, PRE and ACTION.
        setIsStartTrip(!listOf(NONE, UPDATE, CONFIRM, PENDING, PRE, ACTION).contains(this.status))
    }

    fun setIsStartTrip(isStartTrip: Boolean) {
        this.isStartTrip = isStartTrip
    }

    /**
     * Lowercases bookFrom with Locale.US before the lookup, so "Web Booking" matches. A null
     * bookFrom is not in the array and gives false.
     */
    private fun isFromPartner(): Boolean {
        val partnerSources = arrayOf("cc", "api", "dmc", "kiosk", "web booking", "mdispatcher", "partner")
        val text = bookFrom?.lowercase(Locale.US)
        return text in partnerSources
    }

    /**
     * Identity depends only on bookId, so two Books with the same id are equal even if every other
     * field differs. Two Books with null ids are equal too.
     */
    override fun equals(other: Any?): Boolean {
        return other is Book && bookId == other.bookId
    }

    /**
     * Kotlin's hashCode on a nullable value gives 0 for null, which keeps this consistent with
     * equals for books without an id.
     */
    override fun hashCode(): Int {
        return bookId.hashCode()
    }

    /**
     * Resource id for a status label. STOPPED and DROPPED_OFF (and RECEIVED, which has the same
     * value) share one label, and every other code, including COMPLETED, falls back to the pending
     * label.
     */
    val statusString: Int
        get() = when (status) {
            CONFIRM -> R.string.confirm_reservation
            BOOKED -> R.string.driver_on_way
            ENGAGED -> R.string.psg_on_board
            DROPPED_OFF, STOPPED -> R.string.dropped_off
            ARRIVED -> R.string.arrived_waiting
            else -> R.string.pending
        }

    /**
     * Only the three cash codes count as offline. A null paymentType gives false.
     */
    fun isOfflinePayment(): Boolean {
        return listOf(CASH, CASH_BY_SENDER, CASH_BY_RECIPIENT).contains(paymentType)
    }

    /**
     * Builds shuttle stops from puPoints and then doPoints. Each entry carries the RoutePoint,
     * seats, luggage and a time label, and is always marked multi-point. With hiding on, isShowBy
     * set to false hides every pickup and isShowBy set to true hides every drop-off. A null
     * isShowBy hides only completed points.
     */
    fun listShuttleLocationItems(
        context: Context,
        isUseFullAddress: Boolean = false,
        isShowOTW: Boolean = false,
        isHideCompletePoint: Boolean = false,
        isShowTimeo: Boolean = false,
        isShowDuration: Boolean = false,
        isShowBy: Boolean? = null
    ): ArrayList<StopLocation> {
        val listLocation = arrayListOf<StopLocation>()
        var itemIndex = -1
        puPoints?.forEach { point ->
            itemIndex++
            if (isHideCompletePoint && (point.statusInt == ENGAGED || isShowBy != null && !isShowBy)) {
                return@forEach
            }
            // With isShowDuration, every pickup shows the book-level pickUpTime formatted in that
            // point's timezone. Otherwise the pickup shows the point's own time, wrapped in the
            // arrive-by text when hiding is on. An empty source gives no label.
            val time = if (isShowDuration) {
                if (!pickUpTime.isNullOrEmpty()) {
                    TimeFormatter
                        .formatPickUpTime(pickUpTime!!, point.address?.timezone, isShowTimeo)
                } else {
                    null
                }
            } else {
                if (!point.time.isNullOrEmpty()) {
                    if (isHideCompletePoint) {
                        context.getString(
                            R.string.arrive_by_x,
                            TimeFormatter2.formatTime(point.time!!, isShowTimeo)
                        )
                    } else {
                        TimeFormatter2.formatTime(point.time!!, isShowTimeo)
                    }
                } else {
                    null
                }
            }
            listLocation.add(
                StopLocation(
                    type = LocationItemType.PICK_UP,
                    address = point.address,
                    isPresetHeader = isUseFullAddress,
                    isMultiPoints = true,
                    itemIndex = itemIndex,
                    luggageNumber = point.luggage,
                    guestNumber = point.seats,
                    time = time,
                    routePoint = point
                )
            )
        }
        doPoints?.forEach { point ->
            itemIndex++
            if (isHideCompletePoint && (point.statusInt == DROPPED_OFF || isShowBy != null && isShowBy)) {
                return@forEach
            }
            // Drop-offs have no duration branch. They always use the point's own time when it is
            // present.
            val time = if (!point.time.isNullOrEmpty()) {
                if (isHideCompletePoint) {
                    context.getString(
                        R.string.arrive_by_x,
                        TimeFormatter2.formatTime(point.time!!, isShowTimeo)
                    )
                } else {
                    TimeFormatter2.formatTime(point.time!!, isShowTimeo)
                }
            } else {
                null
            }
            listLocation.add(
                StopLocation(
                    type = LocationItemType.DESTINATION,
                    address = point.address,
                    isPresetHeader = isUseFullAddress,
                    isMultiPoints = true,
                    itemIndex = itemIndex,
                    luggageNumber = point.luggage,
                    guestNumber = point.seats,
                    time = time,
                    isShowOTW = isShowOTW,
                    routePoint = point
                )
            )
        }
        return listLocation
    }

    /**
     * Hides the placeholder first names "no name" and "noname" in any case by returning null. The
     * inner return exits the getter directly.
     */
    val psgName: String?
        get() {
            return psgFirstName?.let { name ->
                return if ("no name".equals(name, ignoreCase = true)
                    || "noname".equals(name, ignoreCase = true)
                ) {
                    null
                } else {
                    name
                }
            }
        }

    /**
     * Multi-point jobs count as chauffeur jobs unless they are shuttles.
     */
    val isChauffeur: Boolean
        get() {
            return isMultiPoints && !isShuttle
        }

    /**
     * True when any chauffeur pickup point has ENGAGED status per PointUtils.hasStatus. Null
     * puPoints gives false.
     */
    val isChauffeurPOB: Boolean
        get() {
            return if (isChauffeur) {
                puPoints?.any { PointUtils.hasStatus(it, ENGAGED) } ?: false
            } else {
                false
            }
        }

    val isFood: Boolean
        get() {
            return FOOD.equals(jobType, ignoreCase = true)
        }
    val isMart: Boolean
        get() {
            return Book.MART.equals(jobType, ignoreCase = true)
        }

    val isFoodOrMart: Boolean
        get() {
            return this.isFood || this.isMart
        }

    /**
     * Because the adapter clears deliveryInfo unless the delivery flag is true, parsed books
     * report true only for flagged jobs.
     */
    val isDelivery: Boolean
        get() {
            return deliveryInfo != null
        }

    /**
     * Needs showFare to be exactly 1, so null fails. Offline (cash) jobs are shown only when
     * isShow is true. For example, a cash transport job with showFare 1 and isShow false returns
     * false.
     */
    fun isShowGrossEarning(isShow: Boolean = false): Boolean {
        return showFare == 1 && isTransport && (isShow || !isOfflinePayment())
    }

    val isIntercity: Boolean
        get() = !tripId.isNullOrEmpty()

    /**
     * Cancel is offered for CONFIRM, for BOOKED or ARRIVED unless intercity, for COLLECTING except
     * shop-for-you deliveries paid in cash on pickup, for ENGAGED only with superHelper, and for
     * OTW_MERCHANT. Every other status hides it.
     */
    val isShowCancel: Boolean
        get() {
            return when {
                status == CONFIRM -> {
                    true
                }

                status == BOOKED || status == ARRIVED -> {
                    !isIntercity
                }

                status == COLLECTING -> {
                    if (jobType == DELIVERY && deliveryInfo?.isShopForYou == true) {
                        deliveryInfo?.cashOnPickUp != true
                    } else {
                        true
                    }
                }

                status == ENGAGED -> {
                    superHelper
                }

                else -> {
                    status == OTW_MERCHANT
                }
            }
        }
    /**
     * Hides the ETA only when fare is exactly 0.0 and there is no destination address, and
     * typeRate is null or 0. For example, fare 0.0, no destination and typeRate 1 gives false. A
     * null fare never hides it.
     */
    val isHideEta: Boolean
        get() {
            return if (fare == 0.0) {
                if (destination != null && !destination?.address.isNullOrEmpty()) {
                    false
                } else {
                    (typeRate ?: 0) == 0
                }
            } else false
        }

    /**
     * Goes through the adapter's serialize, so the output holds only pickup, an optional
     * destination and the platform tag. Feeding it back to parseBook therefore does not restore
     * status, ids or fares.
     */
    fun toJson(): String {
        val gson = GsonBuilder()
            .registerTypeAdapter(Book::class.java, BookJsonAdapter())
            .create()
        return gson.toJson(this)
    }

    /**
     * Registered with Gson for Book in both directions. Reading maps the nested server payload
     * field by field, and writing emits a small address-only object.
     */
    class BookJsonAdapter : JsonDeserializer<Book>,
        JsonSerializer<Book> {

        /**
         * Each field is copied only when its key is present. Many reads call asString or asInt
         * without a null check, and those throw on JSON null or on the wrong type. Such errors
         * escape to the fromJson caller except inside the psgInfo block and the drop-off duration
         * block, which catch them.
         */
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Book {
            val book = Book()
            book.isShareTimeout = false
            val jObject = json.asJsonObject
            if (jObject.has("code")) {
                book.code = jObject["code"].asInt
            }
            if (jObject.has("bookId")) {
                book.bookId = jObject["bookId"].asString
            }
            if (jObject.has("requestId")) {
                book.requestId = jObject["requestId"].asString
            }
            if (jObject.has("tripId")) {
                book.tripId = jObject["tripId"].asString
            }
            if (jObject.has("pricingType")) {
                book.pricingType = jObject["pricingType"].asInt
            }
            if (jObject.has("pickUpOrder")) {
                book.pickUpOrder = jObject["pickUpOrder"].asInt
            }
            if (jObject.has("dropOffOrder")) {
                book.dropOffOrder = jObject["dropOffOrder"].asInt
            }
            if (jObject.has("fleetId")) {
                book.fleetId = jObject["fleetId"].asString
            }
            // setStatus also sets isStartTrip. The status may be overwritten further down by
            // durationInfo, drvCancel or drvConfirm, or time.arrived.
            if (jObject.has("status")) {
                val status = jObject["status"].asString
                book.setStatus(status)
            }
            if (jObject.has("offerInterval")) {
                book.offerInterval = jObject["offerInterval"].asString
            }
            if (jObject.has("bookFrom")) {
                book.bookFrom = jObject["bookFrom"].asString
            }
            if (jObject.has("currencyISO")) {
                book.currencyISO = jObject["currencyISO"].asString
            }
            // When both keys exist, the nested currency.iso wins because it is read second.
            if (jObject.has("currency")) {
                book.currencyISO = jObject.getAsJsonObject("currency")["iso"].asString
            }
            if (jObject.has("superHelper")) {
                book.superHelper = jObject["superHelper"].asBoolean
            }
            if (jObject.has("request")) {
                val request = jObject.getAsJsonObject("request")
                if (request.has("note")) {
                    book.note = request["note"].asString
                }
                // request.type is read here into bookType and again below into typeMode.
                if (request.has("type")) {
                    book.bookType = request["type"].asInt
                }
                // A non-empty notes value replaces note. An empty one leaves the value taken from
                // note.
                val notes = request["notes"]
                if (request.has("notes")) {
                    val noteString = notes.asString
                    if (noteString.isNotEmpty()) {
                        book.note = noteString
                    }
                }
                if (request.has("promoValue")) {
                    book.promoValue = request["promoValue"].asString
                }
                if (request.has("promoCustomerType")) {
                    book.promoCustomerType = request["promoCustomerType"].asString
                }
                if (request.has("tip")) {
                    book.tip = request["tip"].asDouble
                }
                if (request.has("psgFleetId")) {
                    book.psgFleetId = request["psgFleetId"].asString
                }
                if (request.has("paymentType")) {
                    book.paymentType = request["paymentType"].asInt
                }
                if (request.has("pickUpTime")) {
                    book.pickUpTime = request["pickUpTime"].asString
                }
                if (request.has("pickup")) {
                    val pickup: Address? = Address.parseAddress(request["pickup"])
                    book.pickup = (pickup)
                }
                if (request.has("destination")) {
                    book.destination = (Address.parseAddress(request["destination"]))
                }
                if (request.has("extraDestination")) {
                    book.extraDestination = Address.parseAddressList(request["extraDestination"])
                }
                // Takes the first element of the vehicleType array. A vehicleTypeRequest string
                // read later replaces it.
                if (request.has("vehicleType")) {
                    book.vehicleType = request["vehicleType"].asJsonArray[0].asString
                }
                val instructions = request["instructions"]
                if (request.has("instructions") && !instructions.isJsonNull) {
                    val gson = Gson()
                    val instruction = gson.fromJson(instructions, Instruction::class.java)
                    book.instructions = instruction
                }
                if (request.has("vehicleTypeRequest")) {
                    book.vehicleType = request["vehicleTypeRequest"].asString
                }
                if (request.has("services")) {
                    book.services = BookService.parseServices(request["services"])
                }
                if (request.has("serviceActive")) {
                    book.isServiceActive = request["serviceActive"].asBoolean
                }
                // Flight details come from request.moreInfo.flightInfo, and each key is guarded
                // against JSON null.
                if (request.has("moreInfo")) {
                    val moreInfor = request.getAsJsonObject("moreInfo")
                    if (moreInfor.has("flightInfo")) {
                        val flightInfor = moreInfor.getAsJsonObject("flightInfo")
                        if (flightInfor.has("flightNumber") && !flightInfor["flightNumber"].isJsonNull) {
                            book.flightNumber = flightInfor["flightNumber"].asString
                        }
                        if (flightInfor.has("airline") && !flightInfor["airline"].isJsonNull) {
                            book.airline = flightInfor["airline"].asString
                        }
                        if (flightInfor.has("type") && !flightInfor["type"].isJsonNull) {
                            book.type = flightInfor["type"].asInt
                        }
                        if (flightInfor.has("ident") && !flightInfor["ident"].isJsonNull) {
                            book.ident = flightInfor["ident"].asString
                        }
                        if (flightInfor.has("faFlightID") && !flightInfor["faFlightID"].isJsonNull) {
                            book.faFlightID = flightInfor["faFlightID"].asString
                        }
                        if (flightInfor.has("departuretime") && !flightInfor["departuretime"].isJsonNull) {
                            book.departureTime = flightInfor["departuretime"].asLong
                        }
                        if (flightInfor.has("arrivaltime") && !flightInfor["arrivaltime"].isJsonNull) {
                            book.arrivalTime = flightInfor["arrivaltime"].asLong
                        }
                    }
                }
                if (request.has("hourly") && !request["hourly"].isJsonNull) {
                    book.hourly = request["hourly"].asInt
                }
                if (request.has("packageRateName") && !request["packageRateName"].isJsonNull) {
                    book.packageRateName = request["packageRateName"].asString
                }
                if (request.has("type") && !request["type"].isJsonNull) {
                    book.typeMode = request["type"].asInt
                }
                if (request.has("paxNumber") && !request["paxNumber"].isJsonNull) {
                    book.paxNumber = request["paxNumber"].asInt
                }
                if (request.has("luggageNumber") && !request["luggageNumber"].isJsonNull) {
                    book.luggageNumber = request["luggageNumber"].asInt
                }
                if (request.has("overviewPolyline") && !request["overviewPolyline"].isJsonNull) {
                    book.overviewPolyline =
                        request.getAsJsonObject("overviewPolyline")["points"].asString
                }
                // etaFare receives the whole fare object through plain Gson, while the specific
                // fare fields are also copied onto the book. typeRate and shortTrip are not
                // guarded against null.
                if (request.has("estimate")) {
                    val estimate = request.getAsJsonObject("estimate")
                    if (estimate.has("fare") && !estimate["fare"].isJsonNull) {
                        val fare = estimate.getAsJsonObject("fare")
                        book.etaFare = Gson().fromJson(fare, EtaFare::class.java)

                        if (fare.has("etaFare") && !fare["etaFare"].isJsonNull) {
                            book.fare = fare["etaFare"].asDouble
                        }
                        if (fare.has("totalWithoutPromo") && !fare["totalWithoutPromo"].isJsonNull) {
                            book.totalWithoutPromo = fare["totalWithoutPromo"].asDouble
                        }
                        if (fare.has("typeRate")) {
                            book.typeRate = fare["typeRate"].asInt
                        }
                        if (fare.has("shortTrip")) {
                            book.shortTrip = fare["shortTrip"].asBoolean
                        }
                        if (fare.has("remainingAmount") && !fare["remainingAmount"].isJsonNull) {
                            book.remainingAmount = fare["remainingAmount"].asDouble
                        }
                        if (fare.has("grossEarning") && !fare["grossEarning"].isJsonNull) {
                            book.grossEarning = fare["grossEarning"].asDouble
                        }
                    }
                    if (estimate.has("estimateValue") && !estimate["estimateValue"].isJsonNull) {
                        book.estimateMarket = estimate["estimateValue"].asDouble
                    }
                    if (estimate.has("distanceValue") && !estimate["distanceValue"].isJsonNull) {
                        book.distanceMarket = estimate["distanceValue"].asDouble
                    }
                }
                // Builds a discount label from promoInfo. The "amount" type gives "-" plus the
                // currency-formatted value, and any other type gives a percent, so type "percent"
                // with value "10" gives "-10%". A missing or empty value becomes "0". The label
                // replaces promoValue only when a type is present.
                if (request.has("promoInfo")) {
                    val jPromoInfo = request.getAsJsonObject("promoInfo")
                    val promoType: String? =
                        if (jPromoInfo.has("type")) jPromoInfo["type"].asString else null
                    var promoValue =
                        if (jPromoInfo.has("value")) jPromoInfo["value"].asString else "0"
                    if (promoValue.isEmpty()) promoValue = "0"
                    val promoCurrencyISO: String? =
                        if (jPromoInfo.has("currencyISO")) jPromoInfo["currencyISO"].asString else null
                    val label: String = if ("amount" == promoType) {
                        val formatFare =
                            CurrencyFormatter.format(promoCurrencyISO, promoValue.toDouble())
                        String.format("-%s", formatFare)
                    } else {
                        String.format("-%s%%", promoValue)
                    }
                    if (promoType != null) book.promoValue = label
                }
                if (request.has("showFare") && !request["showFare"].isJsonNull) {
                    book.showFare = request["showFare"].asInt
                }
            }
            // offeredInfo supplies the estimate, the distance and the offer location. The location
            // key "lon" fills lng.
            if (jObject.has("offeredInfo")) {
                val offeredInfo = jObject.getAsJsonObject("offeredInfo")
                if (offeredInfo.has("estimateValue")) {
                    book.estimate = offeredInfo["estimateValue"].asDouble
                }
                if (offeredInfo.has("distanceValue")) {
                    // Read as a float and then widened, so the distance keeps only float
                    // precision.
                    book.distance = offeredInfo["distanceValue"].asFloat.toDouble()
                }
                if (offeredInfo.has("location") && !offeredInfo["location"].isJsonNull) {
                    val location = offeredInfo["location"].asJsonObject
                    if (location.has("lat")) {
                        book.lat = location["lat"].asDouble
                    }
                    if (location.has("lon")) {
                        book.lng = location["lon"].asDouble
                    }
                }
            }
            // engagedInfo.duration is set first, and durationInfo.engaged below overwrites it when
            // present.
            if (jObject.has("engagedInfo") && !jObject["engagedInfo"].isJsonNull) {
                val engagedInfo = jObject.getAsJsonObject("engagedInfo")
                if (engagedInfo.has("duration")) {
                    book.duration = engagedInfo["duration"].asLong
                }
            }
            if (jObject.has("durationInfo")) {
                val durationInfo = jObject.getAsJsonObject("durationInfo")
                if (durationInfo.has("engaged")) {
                    book.duration = durationInfo["engaged"].asLong
                }
                // A positive arrived duration sets ARRIVED regardless of the status parsed above.
                // A driver cancel or confirm further down can still replace it.
                if (durationInfo.has("arrived")) {
                    book.arrived = durationInfo["arrived"].asLong
                    if (book.arrived > 0) {
                        book.status = ARRIVED
                    }
                }
                if (durationInfo.has("countdownNoshow")) {
                    book.countdownDuration = durationInfo["countdownNoshow"].asInt
                }
            }
            // Errors here are printed and swallowed, so any passenger fields assigned before the
            // failing read stay set. A geo array with only one element makes geo[1] throw, which
            // leaves geo null.
            if (jObject.has("psgInfo")) {
                try {
                    val psgInfo = jObject.getAsJsonObject("psgInfo")
                    val firstName: String? =
                        if (psgInfo.has("firstName")) psgInfo["firstName"].asString else null
                    val lastName: String? =
                        if (psgInfo.has("lastName")) psgInfo["lastName"].asString else null
                    book.psgFirstName = firstName
                    book.psgLastName = lastName
                    if (psgInfo.has("creditInfo")) {
                        book.creditInfo = Gson().fromJson(
                            psgInfo["creditInfo"],
                            CardModel::class.java
                        )
                    }
                    if (psgInfo.has("phone")) {
                        book.psgPhone = psgInfo["phone"].asString
                    }
                    if (psgInfo.has("userId")) {
                        book.psgUserId = psgInfo["userId"].asString
                    }
                    if (psgInfo.has("avatar")) {
                        book.psgAvatar = psgInfo["avatar"].asString
                    }
                    if (psgInfo.has("rank")) {
                        book.rank = psgInfo["rank"].asInt
                    }
                    if (psgInfo.has("shareLocation")) {
                        book.isShareLocation = psgInfo["shareLocation"].asBoolean
                    }
                    if (psgInfo.has("voipAccount")) {
                        book.voipAccount = psgInfo["voipAccount"].asString
                    }
                    if (psgInfo.has("geo")) {
                        val geo = psgInfo.getAsJsonArray("geo")
                        if (geo.size() > 0) {
                            book.geo = doubleArrayOf(
                                geo[0].asDouble,
                                geo[1].asDouble
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (jObject.has("drvInfo") && !jObject["drvInfo"].isJsonNull) {
                val drvInfo = jObject.getAsJsonObject("drvInfo")
                if (drvInfo.has("userId")) {
                    book.driverUserId = drvInfo["userId"].asString
                }
            }
            // When the drvCancel key is present, drvConfirm is ignored, even if drvCancel is null.
            // A cancel with a status marks canceled, applies that status and forces isStartTrip to
            // true whatever setStatus derived.
            if (jObject.has("drvCancel")) {
                val drvCancel = if (jObject["drvCancel"].isJsonNull) null else jObject.getAsJsonObject("drvCancel")
                if (drvCancel != null && !drvCancel.isJsonNull) {
                    if (drvCancel.has("status")) {
                        book.canceled = 1
                        val status = drvCancel["status"].asString
                        book.setStatus(status)
                        book.isStartTrip = true
                    }
                }
            } else if (jObject.has("drvConfirm") && !jObject["drvConfirm"].isJsonNull) {
                val drvConfirm = jObject.getAsJsonObject("drvConfirm")
                if (drvConfirm.has("status")) {
                    val status = drvConfirm["status"].asString
                    book.setStatus(status)
                }
            }
            // For dropped-off jobs, duration becomes the millisecond gap between time.pickUpTime
            // and time.droppedOff. Both are parsed with the same default-zone formatter, so the
            // zone cancels out. For example, 10:00:00.000 to 10:25:30.000 gives 1530000. Missing
            // keys throw and are swallowed, which keeps the earlier duration.
            if (book.status == DROPPED_OFF) {
                try {
                    val time = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                    val sdf =
                        SimpleDateFormat(time, Locale.getDefault())
                    val timeInfo = jObject.getAsJsonObject("time")
                    val pickUpTime = timeInfo["pickUpTime"].asString
                    val droppedOffTime = timeInfo["droppedOff"].asString
                    val pickUpTimeValue = sdf.parse(pickUpTime).time
                    val droppedOffTimeValue = sdf.parse(droppedOffTime).time
                    val tempDuration = droppedOffTimeValue - pickUpTimeValue
                    book.duration = tempDuration
                } catch (e: Exception) {
                }
            }
            // A non-empty arriving time sets isArriving. A non-empty arrived time sets ARRIVED
            // unless the job is already ENGAGED or DROPPED_OFF.
            if (jObject.has("time")) {
                val timeObj = jObject.getAsJsonObject("time")
                if (timeObj.has("arriving")) {
                    val arrivingTime = timeObj["arriving"].asString
                    if (arrivingTime.isNotEmpty()) {
                        book.isArriving = true
                    }
                }
                if (timeObj.has("arrived")) {
                    val arrivedTime = timeObj["arrived"].asString
                    if (arrivedTime.isNotEmpty()) {
                        if (!listOf(ENGAGED, DROPPED_OFF).contains(book.status)) {
                            book.status = ARRIVED
                        }
                    }
                }
                if (timeObj.has("created")) {
                    book.createdTime = timeObj["created"].asString
                }
                if (timeObj.has("droppedOff")) {
                    book.droppedOffTime = timeObj["droppedOff"].asString
                }
            }
            if (jObject.has("corporateInfo")) {
                val corporateInfo = jObject.getAsJsonObject("corporateInfo")
                if (corporateInfo.has("corporateId")) {
                    book.corporateId = corporateInfo["corporateId"].asString
                }
                if (corporateInfo.has("isAirline")) {
                    book.isAirline = corporateInfo["isAirline"].asBoolean
                }
            }
            // A missing reservation key means the booking is not a reservation.
            book.isReservation = if (jObject.has("reservation")) {
                jObject["reservation"].asBoolean
            } else {
                false
            }
            book.isDispatchRideSharing = jObject.has("dispatchRideSharing") && jObject["dispatchRideSharing"].asBoolean
            if (jObject.has("preMode")) {
                book.preMode = jObject["preMode"].asString
            }

            if (jObject.has("intercityInfo") && !jObject["intercityInfo"].isJsonNull) {
                val gson = Gson()
                book.intercityInfo = gson.fromJson(
                    jObject["intercityInfo"],
                    IntercityInfo::class.java
                )
            }
            // These top-level keys fill the *InterFinish fields and leave the request-level
            // paymentType and promoCustomerType untouched.
            if (jObject.has("totalCharged")) {
                book.totalChargedInterFinish = jObject["totalCharged"].asDouble
            }
            if (jObject.has("paymentType")) {
                book.paymentTypeInterFinish = jObject["paymentType"].asInt
            }
            if (jObject.has("promoAmount")) {
                book.promoAmountInterFinish = jObject["promoAmount"].asDouble
            }
            if (jObject.has("promoCustomerType")) {
                book.promoCustomerTypeInterFinish = jObject["promoCustomerType"].asString
            }
            // Parsed here but discarded at the quotation check below unless the delivery flag is
            // true.
            if (jObject.has("deliveryInfo") && !jObject["deliveryInfo"].isJsonNull) {
                book.deliveryInfo = Gson().fromJson(
                    jObject["deliveryInfo"],
                    DeliveryInfo::class.java
                )
            }
            if (jObject.has("jobType")) {
                book.jobType = jObject["jobType"].asString
            }
            // A missing flag means the book is not multi-point, which also makes isChauffeur
            // false.
            book.isMultiPoints = jObject.has("isMultiPoints") && jObject["isMultiPoints"].asBoolean
            // A missing or false delivery flag clears deliveryInfo, which makes isDelivery false
            // and can make isTransport true.
            val isQuotation =
                jObject.has("delivery") && jObject["delivery"].asBoolean
            if (!isQuotation) {
                book.deliveryInfo = null
            }
            if (jObject.has("marketplace") && !jObject["marketplace"].isJsonNull) {
                book.marketplace = jObject["marketplace"].asBoolean
            }
            // A stored 0 still reads back as 1 through the sound getter.
            if (jObject.has("sound")) {
                book.sound = jObject["sound"].asInt
            }
            // Route points are parsed last, after jobType and isMultiPoints are set, and the
            // stop-list builders read them later.
            if (jObject.has("puPoints")) book.puPoints = PointUtils.parsePoints(jObject["puPoints"])
            if (jObject.has("doPoints")) book.doPoints = PointUtils.parsePoints(jObject["doPoints"])
            return book
        }

        /**
         * Uses a plain Gson for the two addresses. pickup is added even when null, and destination
         * only when present. No other book field is written.
         */
        override fun serialize(
            book: Book,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            val gson = Gson()
            val jObject = JsonObject()
            jObject.add("pickup", gson.toJsonTree(book.pickup))
            if (book.destination != null) jObject.add(
                "destination",
                gson.toJsonTree(book.destination)
            )
            jObject.addProperty("platform", "Android")
            return jObject
        }
    }

    /**
     * Set from request.showFare. isShowGrossEarning shows earnings only when this equals 1.
     */
    var showFare: Int? = null

    /**
     * Filled from request.estimate.fare.grossEarning when that value is not JSON null.
     */
    var grossEarning: Double? = null
}
