package unnamed

/** The reply to accepting a job: a code and, on 312, the buttons and banner of an offer action answer. */
typealias BookResponse = ApiResponse2
