package unnamed

/**
 * One choosable alert sound: its number (1 is the default sound) and label.
 */
data class RingtoneOption(val id: Int, val text: String)
