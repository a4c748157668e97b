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

    class General : Serializable {
        var unitDistance: String? = null
        var format24Hour: Boolean = false
        var currencyISO: String? = null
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

    class TransferConfig : Serializable {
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
