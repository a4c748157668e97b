package unnamed

import java.io.Serializable

/**
 * A payment gateway of the fleet as the server configures it: which gateway, whether the driver
 * app may use it, its wallet methods and the extra charge (or discount) it adds to a top-up.
 */
class GatewaySetting : Serializable {
    var gateway: String? = null
    /** "Wallet" for wallet gateways, else a card gateway. */
    var type: String? = null
    var drvApp: Boolean = false
    var supportedMethods: ArrayList<SupportedMethod>? = null
    var chargeExtraAmount: Double = 0.0
    /** "discount", "extra" or anything else for none. */
    var chargeExtraType: String? = null

    /** One payment method of a gateway (MolPay), listed in `index` order. */
    class SupportedMethod : Serializable {
        var index: Int = 0
        var name: String? = null
        var logo: String? = null
        var parameter: String? = null
    }
}
