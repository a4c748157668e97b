package unnamed

import javax.inject.Inject

/**
 * Backs the referral report filter: whose code the report is for, the referral programme (for the
 * next payout date) and the clock format of the pickers.
 */
class ReferralReportViewModel @Inject constructor() : AppViewModel() {
    val referralInfo: ReferralInfo?
        get() = repository.referralInfo

    val is24HourFormat: Boolean
        get() = repository.is24HourFormat()
}
