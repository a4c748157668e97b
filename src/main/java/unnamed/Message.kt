package unnamed

/** A chat message of a job, as stored. */
class Message
