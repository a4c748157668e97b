package unnamed

/** The log level the server asks the app to use. */
class LogLevelResponse
