package unnamed

import javax.inject.Inject

/**
 * The alert sound of new jobs: a number from 1 (the default sound) to 11, kept with the driver's
 * settings.
 */
class RingtoneViewModel @Inject constructor() : AppViewModel() {
    /** An unset or unknown stored value reads as 1, the default sound. */
    fun getRingtone(): Int = repository.ringtone.takeIf { it in 1..11 } ?: 1

    fun setRingtone(ringtone: Int) {
        repository.ringtone = ringtone
    }
}
