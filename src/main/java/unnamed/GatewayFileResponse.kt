package unnamed

/** The reply to uploading a document to the payment gateway. */
class GatewayFileResponse
