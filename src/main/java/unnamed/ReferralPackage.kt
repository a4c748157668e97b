package unnamed

import java.io.Serializable

/**
 * What a referred passenger gets: an amount or a percent ("percent" type), given per currency.
 */
class ReferralPackage : Serializable {
    var type: String? = null
    var valueByCurrencies: List<CurrencyValue>? = null

    class CurrencyValue : Serializable {
        var currencyISO: String? = null
        var value: Double = 0.0
    }
}
