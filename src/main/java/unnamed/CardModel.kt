package unnamed

import java.io.Serializable

/**
 * A payment entry: a saved credit card (from the server, Gson) or a wallet gateway offered for
 * top-ups (built by the create* factories, type 6).
 */
open class CardModel : Serializable {
    var _id: String? = null
    var localToken: String? = null
    var crossToken: String? = null
    var cardMask: String? = null
    var cardType: String? = null
    var gateway: String? = null
    /** 6 for wallet gateways; saved cards leave it null. */
    var type: Int? = null
    /** A single method of a gateway (MolPay), shown with its own logo. */
    var isSupportMethod: Boolean = false
    var logo: String? = null
    var parameter: String? = null

    companion object {
        const val TYPE_WALLET = 6

        private fun wallet(gateway: String?): CardModel = CardModel().apply {
            _id = gateway
            this.gateway = gateway
            cardType = gateway
            cardMask = gateway
            type = TYPE_WALLET
        }

        fun createGCash(): CardModel = wallet("GCash")

        fun createMolPay(): CardModel = wallet("MOLPay")

        fun createWallet(setting: GatewaySetting): CardModel = wallet(setting.gateway)

        /** One entry per MolPay method; the id keeps entries of different methods apart. */
        fun createMolPayMethod(setting: GatewaySetting, method: GatewaySetting.SupportedMethod): CardModel =
            wallet(setting.gateway).apply {
                _id = "${setting.gateway}_${method.parameter}"
                cardMask = method.name
                logo = method.logo
                parameter = method.parameter
                isSupportMethod = true
            }
    }
}
