package unnamed

import javax.inject.Inject

/**
 * The driver's shift length: after this many minutes online the app books the driver off
 * (0 = no limit). The main screen's book-off timer reads the same setting.
 */
class ShiftViewModel @Inject constructor() : AppViewModel() {
    fun getShiftMinutes(): Int = repository.shiftMinutes

    fun setShiftMinutes(minutes: Int) {
        repository.shiftMinutes = minutes
    }
}
