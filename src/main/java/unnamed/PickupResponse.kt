package unnamed

/** The reply to picking up the passenger. */
class PickupResponse
