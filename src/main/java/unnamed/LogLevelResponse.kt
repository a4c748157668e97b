package unnamed

/** The log level (android.util.Log priority) the server asks the app to use. */
class LogLevelResponse {
    var level: Int = 0
}
