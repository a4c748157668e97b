package unnamed

/** A job as some screens and the cabHailing reply name it: the same thing as Book. */
typealias Booking = Book
