package unnamed

import java.io.Serializable

/** A document of the driver (licence, insurance...) stored on the server. */
class Document : Serializable {
    var documentName: String? = null
    /** Path of the file, relative to the document server's URL prefix. */
    var documentUrl: String? = null
}
