package unnamed

import java.io.Serializable

/** Bus event: a job was received or changed. Also sent as the "event" extra of notifications. */
class BookEvent(val book: Book) : Serializable
