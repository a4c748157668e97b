package unnamed

/** A translated chat message. */
class TranslateResponse
