package unnamed

/** The client secret of a card set-up / payment intent. */
class ClientSecretResponse {
    var clientSecret: String? = null
}
