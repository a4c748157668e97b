package unnamed

/** An intercity trip as the intercity calls name it: the same thing as Trip. */
typealias IntercityTrip = Trip
