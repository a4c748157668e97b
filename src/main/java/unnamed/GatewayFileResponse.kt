package unnamed

/** The reply to uploading a document to the payment gateway: the file id the gateway gave it. */
class GatewayFileResponse {
    var response: FileInfo? = null

    class FileInfo {
        var fileId: String? = null
    }
}
