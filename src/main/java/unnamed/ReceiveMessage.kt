package unnamed

/** Bus event: a chat message arrived for a job. */
class ReceiveMessage
