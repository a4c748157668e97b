package unnamed

/**
 * Bus event: the notification was opened and marked as read.
 */
class NotificationReadEvent(val notification: Notification)
