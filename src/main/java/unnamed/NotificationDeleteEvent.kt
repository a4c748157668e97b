package unnamed

/**
 * Bus event: the notification was deleted from its detail screen.
 */
class NotificationDeleteEvent(val notification: Notification)
