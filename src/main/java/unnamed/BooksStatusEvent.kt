package unnamed

/**
 * The status event under the name the notification code posts; a BookStatusEvent, so the
 * BookStatusEvent subscribers get it.
 */
class BooksStatusEvent : BookStatusEvent()
