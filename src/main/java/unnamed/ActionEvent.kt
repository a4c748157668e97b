package unnamed

/** The reply to setting the driver's vehicle. */
class ActionEvent
