package unnamed

/** Support contacts of the fleet. */
class SupportResponse
