package unnamed

import javax.inject.Inject

/**
 * Backs the settings screen: the alert sound, whether the driver may change the licence plate,
 * and the switch for marketplace job notifications.
 */
class MoreSettingViewModel @Inject constructor() : AppViewModel() {
    /** An unset or unknown stored value reads as 1, the default sound. */
    fun getRingtone(): Int = repository.ringtone.takeIf { it in 1..11 } ?: 1

    /** The fleet lets drivers pick the vehicle (licence plate) themselves. */
    fun isLicensePlateEnabled(): Boolean = repository.isLicensePlateEnabled

    /** A job in progress: the vehicle cannot change meanwhile. */
    fun hasActiveJob(): Boolean = repository.hasActiveJob()

    /** The marketplace zones notifications would be about; null when there are none. */
    fun getNotifyItems(): Collection<Any>? = repository.marketplaceZones

    /** The fleet has the marketplace on. */
    fun isNotifyEnabled(): Boolean = repository.isMarketplaceEnabled()

    /** The driver wants to be told of new marketplace jobs. */
    fun isNotifyChecked(): Boolean = repository.marketplaceNotify

    fun setNotify(checked: Boolean) {
        repository.marketplaceNotify = checked
    }
}
