package unnamed

/**
 * Hands a socket login's answer on to the caller's listener after keeping what it carries, at sign
 * in and at the launcher's auto-login alike (BookingRepository.sendQueries): the driver, the
 * fleet's settings, the vehicle, currencies, referral code and trips in progress, each through the store's saver.
 */
class LoginSaver(
    private val store: SqlPersistentStore,
    private val listener: ServerResponse.TripListener?
) : ServerResponse.TripListener {

    override fun onLogin(response: ServerResponse) {
        val driver = response.response
        if (response.returnCode == 200 && driver != null) save(driver)
        listener?.onLogin(response)
    }

    override fun onError(error: Throwable) {
        listener?.onError(error)
    }

    private fun save(driver: UserProfile) {
        store.saveDriverInfo(driver)
        store.setWorkMode(driver.isOnline)
        driver.vehicle?.let { store.saveVehicle(it) }
        store.saveCurrencies(driver.currencies)
        driver.currencies?.firstOrNull { it.iso == driver.currencyISO }?.let { store.setCurrency(it) }
        store.saveCompanyInfo(CompanyInfo().also { it.code = driver.referralCode; it.edited = driver.referralEdited })
        store.setStatusText(driver.profileStatus)
        // The trips in progress: after a relaunch the main screen opens the trip page again.
        store.insertBooks(driver.activeBooks, null)
        val settings = driver.settings ?: return
        store.saveAppSettings(settings)
        store.saveGatewaySetting(settings.gateways?.firstOrNull { it.drvApp })
        store.saveReferralInfo(settings.referralInfo)
    }
}
