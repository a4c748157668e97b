package unnamed

/** The client secret of a card payment intent. */
class ClientSecretResponse
