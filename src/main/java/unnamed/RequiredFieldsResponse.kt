package unnamed

/** The fields the fleet requires. */
class RequiredFieldsResponse
