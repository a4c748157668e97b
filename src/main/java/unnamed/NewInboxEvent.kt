package unnamed

/** Bus event: a new inbox notification arrived. */
class NewInboxEvent(val notification: Notification)
