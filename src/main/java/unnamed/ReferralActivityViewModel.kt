package unnamed

import javax.inject.Inject

/**
 * View model of the referral screen's activity; the screen's own work is done by the fragment's
 * ReferralViewModel, the activity only reports notification opens (trackNotify).
 */
class ReferralActivityViewModel @Inject constructor() : AppViewModel()
