package unnamed

/**
 * The content of an inbox message: inline HTML (inboxContent) or, for a content type
 * starting with "link", a page at url.
 */
class InboxMessage {
    var subject: String? = null
    var createdDate: String? = null
    var contentType: String = ""
    var inboxContent: String? = null
    var url: String? = null
}
