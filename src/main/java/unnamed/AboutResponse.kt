package unnamed

import java.io.Serializable

/**
 * The fleet's "about" content (/api/v3/about/get_content, answered as AboutData): what the driver
 * app shows on its about screen.
 */
class AboutResponse : Serializable {
    class AboutInfo : Serializable {
        /** The content meant for drivers. */
        var driver: ContentInfo? = null

        class ContentInfo : Serializable {
            /** "customized" (built from email, site and phones), "html" (a page) or default text. */
            var contentFrom: String? = null
            var isDefaultContent: Boolean = true
            /** Page shown in place of the default text when isDefaultContent is false. */
            var url: String? = null
            /** Page of the "html" content, relative to the server. */
            var htmlUrl: String? = null
            var email: String? = null
            var site: String? = null
            var enablePhone: Boolean = false
            var phone: ArrayList<String>? = null
        }
    }
}
