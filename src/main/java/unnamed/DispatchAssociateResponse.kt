package unnamed

/** The driver's dispatch associates. */
class DispatchAssociateResponse
