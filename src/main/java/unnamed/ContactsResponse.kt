package unnamed

/** The driver's emergency contacts from the server. */
class ContactsResponse
