package unnamed

/** A chat message's translation under the name the repository uses: a TranslatedMessage. */
class Translation : TranslatedMessage()
