package unnamed

/** The ticket (receipt) of a job from the socket (drop, ticketDetail). */
class TicketDetail
