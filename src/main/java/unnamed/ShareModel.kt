package unnamed

import java.io.Serializable

/**
 * Something to share from a feed or action: the (URL-encoded) link, the comma-separated
 * parameters to append to it (USER_ID, FLEET_ID...) and whether to shorten it ("true").
 */
class ShareModel : Serializable {
    var urlShare: String? = null
    var constVar: String? = null
    var isShortLink: String? = null
}
