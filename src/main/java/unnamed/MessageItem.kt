package unnamed

/** A chat message as stored on the device. */
class MessageItem
