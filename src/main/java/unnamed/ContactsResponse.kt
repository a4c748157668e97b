package unnamed

/** The driver's emergency contacts from the server. */
class ContactsResponse {
    var returnCode: Int = 0
    var response: List<EmergencyContact>? = null
}
