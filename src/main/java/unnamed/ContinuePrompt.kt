package unnamed

/** Bus event: the server asks the driver whether to continue; shown as a notification too. */
class ContinuePrompt
