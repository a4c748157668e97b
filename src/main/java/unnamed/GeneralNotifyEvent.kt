package unnamed

/** Bus event: a general notice from the server, also shown as a notification. */
class GeneralNotifyEvent
