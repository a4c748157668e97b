package unnamed

import java.io.Serializable

/**
 * The fleet's app settings as the server sends them with the fleet info, kept by the local store.
 * Each nested class is one settings group that a screen reads.
 */
class AppSettings : Serializable {
    var general: General? = null
    var referral: ReferralSettings? = null
    var maskFace: MaskFaceSetting? = null
    var about: AboutSettings? = null
    var companyDisplay: CompanyDisplay? = null
    var incentive: IncentiveInfo? = null
    var transfer: TransferConfig? = null
    var services: ArrayList<ServiceSetting>? = null
    var regions: ArrayList<RegionSetting>? = null
    /** The More tab's banking entry. */
    var banking: BankingSetting? = null
    /** The referral program the More tab's referral entry follows. */
    var referralProgram: RankInfo? = null
    /** Payment gateways; the one for the driver app's cards also comes alone. */
    var gateways: ArrayList<GatewaySetting>? = null
    /** Each card kind ("credit", "Wallet") with its gateway and whether it is on. */
    var cardTypes: ArrayList<SavedCard>? = null
    var gatewayConfig: GatewayConfig? = null
    var stripeKeys: PaymentInfo.StripeKeys? = null
    /** The most the driver may top up a customer, per currency. */
    var creditWallets: ArrayList<CreditWallet>? = null
    /** The driver referral programme's package and incentive period. */
    var referralInfo: ReferralInfo? = null
    /** The no-show countdown of a trip. */
    var shift: ShiftInfo? = null
    /** The fleet's map server: places, geocoding and routes. */
    var mapServer: String? = null
    /** The fleet's job list: the app shortcuts (name, icon, action) and who each is for. */
    var jobs: ArrayList<QueueItem>? = null
    /** When a closed banner shows again, and after how many times it stops. */
    var preferences: Preferences? = null
    /** The payment methods a street-hailed trip completes with ("cash", "fleetCard"), each on or off. */
    var gatewayConfigs: ArrayList<GatewayConfig>? = null

    class General : Serializable {
        var unitDistance: String? = null
        var format24Hour: Boolean = false
        var currencyISO: String? = null
        var queueEnabled: Boolean = false
        var bannerEnabled: Boolean = false
        var licensePlateEnabled: Boolean = false
        /** How many days ahead intercity seats may be offered. */
        var intercityDayCount: Int = 0
        var supportEmail: String? = null
        var supportPhone: String? = null
        /** The More tab's documents, support and emergency entries. */
        var documentEnabled: Boolean = false
        var supportEnabled: Boolean = false
        var emergencyEnabled: Boolean = false
        /** Trips are paid in the app: drop-off goes straight to payment. */
        var paymentEnabled: Boolean = false
        /** Cash payments ask the amount received and offer the change back. */
        var cashEnabled: Boolean = false
        /** A credit balance under the fleet's minimum is warned about. */
        var balanceCheckEnabled: Boolean = false
        var intercitySeatsShown: Boolean = false
        /** Preferred intercity routes: minutes between departures, fewest seats, the day's first and last time. */
        var preferredInterval: Int? = null
        var preferredMinSeats: Int = 0
        var preferredTimeFrom: String? = null
        var preferredTimeTo: String? = null
        /** Reservations are listed on My trips for the vehicle types named. */
        var reservationEnabled: Boolean = false
        var reservationVehicleTypes: ArrayList<String>? = null
        /** With the map on and no intercity, a password the fleet reset must be changed before working. */
        var mapEnabled: Boolean = false
        var passwordChangeRequired: Boolean = false
        /** The heat map's instruction sheet is shown the first time the heat map is turned on. */
        var heatMapHint: Boolean = false
        /** The credit wallet: its entry, and the deposit check before taking trips. */
        var walletEnabled: Boolean = false
        /** In-app (VoIP) calls with passengers who have a VoIP account. */
        var voipEnabled: Boolean = false
        /** 1: the main screen asks for the settings the app needs (overlay; permissions and background running where asked). */
        var radius: Int = 0
        var askPermissionSetting: Boolean = false
        var askBackgroundSetting: Boolean = false
        /** The fleet's terms and privacy pages, opened from About's links. */
        var termsUrl: String? = null
        var privacyUrl: String? = null
        /** The fleet's country (ISO code): the phone numbers' default. */
        var countryCode: String? = null
    }

    class ReferralSettings : Serializable {
        var isActive: Boolean = false
        var domain: String? = null
    }

    class RegionSetting : Serializable {
        var key: String? = null
        var value: String? = null
    }

    /**
     * Face-mask verification: whether it is on, which moments need it and for how many minutes a
     * verification stays valid.
     */
    class MaskFaceSetting : Serializable {
        var isTurnOnVerify: Boolean = false
        var needToVerify: NeedToVerify? = null
        var timeRangeToVerify: Int = 0
        /** The check cannot be skipped. */
        var isForce: Boolean = false

        class NeedToVerify : Serializable {
            var startReservation: Boolean? = null
        }
    }

    class AboutSettings : Serializable {
        var content: String? = null
        var website: String? = null
    }

    class CompanyDisplay : Serializable {
        var showCompanyInfo: Boolean = false
    }

    /**
     * The driver incentive page: shown when available on the driver app, at its URL.
     */
    class IncentiveInfo : Serializable {
        var availableOnDrv: Boolean = false
        var urlOfDrv: String? = null
    }

    class ServiceSetting : Serializable {
        var key: String? = null
        var name: String? = null
        var isActive: Boolean = false
    }

    class TransferConfig : unnamed.TransferConfig(), Serializable {
        var enabled: Boolean = false
        var minimum: Double = 0.0
        var maximum: Double = 0.0
    }

    class AboutInfo : Serializable

    class PreferenceSet : Serializable

    class Preferences : Serializable {
        /** Banners stop after being shown this many times. */
        var stopDisplayBannerAfter: Int? = null
        /** A banner shows again after this long, in minutes when the type is "min", else seconds. */
        var displayBannerAgainAfter: Int? = null
        var displayBannerAgainAfterType: String? = null
    }

    class RouteInfo : Serializable

    class TimeZoneSetting : Serializable
}
