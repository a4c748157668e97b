package unnamed

/** The drop / ticketDetail reply: the code and the job's receipt, a DropOffResponse. */
typealias TicketDetail = DropOffResponse
