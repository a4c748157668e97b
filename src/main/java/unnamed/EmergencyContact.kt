package unnamed

import java.io.Serializable

/** A contact the driver's SOS alerts go to. */
class EmergencyContact : Serializable {
    var _id: String? = null
    var name: String? = null
    var phone: PhoneFormat? = null
    /** Alert this contact automatically on SOS. */
    var autoAlert: Boolean = false
}
