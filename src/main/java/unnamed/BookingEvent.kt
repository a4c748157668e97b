package unnamed

/** Bus event: a marketplace job was taken or closed on its detail screen. */
class BookingEvent(val book: Book)
