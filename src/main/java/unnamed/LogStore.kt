package unnamed

import java.util.ArrayDeque

/**
 * Keeps the latest log entries in memory while storage logging is switched on, for the log
 * upload; the oldest entries are dropped past MAX_ENTRIES.
 */
object LogStore {
    private const val MAX_ENTRIES = 500
    private val entries = ArrayDeque<String>()

    @Volatile
    private var enabled = false

    @JvmStatic
    fun setEnabled(value: Boolean) {
        enabled = value
        if (!value) synchronized(entries) { entries.clear() }
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun store(message: String, data: Any?) {
        if (!enabled) return
        val line = if (data != null) "$message: $data" else message
        synchronized(entries) {
            if (entries.size >= MAX_ENTRIES) entries.removeFirst()
            entries.addLast("${System.currentTimeMillis()} $line")
        }
    }

    @JvmStatic
    fun entries(): List<String> = synchronized(entries) { entries.toList() }
}
