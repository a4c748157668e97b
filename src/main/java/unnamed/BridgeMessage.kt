package unnamed

/**
 * A message an events page sends to the app through its JS bridge: what to do, and the page link
 * to share for the share actions.
 */
class BridgeMessage {
    var action: String? = null
    var shareUrl: String? = null
}
