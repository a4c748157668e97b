package unnamed

/** Whether there are intercity notifications. */
class IntercityNotifications
