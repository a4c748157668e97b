package unnamed

/** A chat message's translation, as stored. */
open class TranslatedMessage
