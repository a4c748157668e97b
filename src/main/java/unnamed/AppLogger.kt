/*
 * Routes log events to logcat when debugEnabled is set through setConfig, and otherwise to
 * LogStore on a background IO coroutine. In debug mode the message is printed at logPriority, and
 * printLog then writes any attached data, split to fit logcat's line limit.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Central logger: prints to logcat when debugging is enabled, otherwise hands
 * the event to [LogStore].
 */
object AppLogger {
    private const val MAX_LOG_LEN = 4000

    @JvmField var logPriority: Int = Log.INFO

    @JvmField var debugEnabled = false

    @JvmStatic fun setConfig(priority: Int, debugEnabled: Boolean) {
        this.debugEnabled = debugEnabled
        this.logPriority = priority
    }

    @JvmStatic fun log(taggedMethod: String, message: String, logData: Any?) {
        when {
            debugEnabled -> { Log.println(logPriority, taggedMethod, message); printLog(taggedMethod, logData) }
            else         -> logToStorage(taggedMethod, message, logData)
        }
    }

    @JvmStatic fun logIfLoggable(taggedMethod: String, message: String) {
        if (debugEnabled || LogStore.isEnabled())
            log(taggedMethod, message, null)
    }

    fun logToStorage(taggedMethod: String, message: String, logData: Any?) {
        CoroutineScope(Dispatchers.IO).launch {
            // With attached data the tag is dropped and only the message is stored with it;
            // without data the tag and message are joined as "tag-message".
            if (logData != null) LogStore.store(message, logData)
            else LogStore.store("$taggedMethod-$message", null)
        }
    }

    fun priority(): Int = logPriority

    fun printLog(taggedMethod: String, logData: Any?) {
        CoroutineScope(Dispatchers.IO).launch {
            logData?.let { data ->
                val msg = when (data) { is Throwable -> Log.getStackTraceString(data); else -> data.toString() }
                // Print line by line, splitting lines longer than logcat's limit
                val length = msg.length
                var start = 0
                while (start < length) {
                    // Each outer pass handles one source line: a 9000-character line is printed as
                    // chunks of 4000, 4000 and 1000, and an empty line still prints one empty
                    // string.
                    var lineEnd = msg.indexOf('\n', start)
                    if (lineEnd == -1) lineEnd = length
                    do {
                        val end = minOf(lineEnd, start + MAX_LOG_LEN)
                        Log.println(priority(), taggedMethod, msg.substring(start, end))
                        start = end
                    } while (start < lineEnd)
                    // Steps over the newline that ended the line, so it is never printed.
                    start++
                }
            }
        }
    }
}
