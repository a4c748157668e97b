package unnamed

import javax.inject.Inject

/**
 * Backs the earnings detail screen: the report itself comes with the intent, this only says which
 * optional rows the fleet shows.
 */
class EarningViewModel @Inject constructor() : AppViewModel() {
    fun getReferralInfo(): ReferralInfo? = repository.referralInfo
    fun isCashVisible(): Boolean = repository.showCashInReport
    fun isTransactionFeeVisible(): Boolean = repository.showTransactionFeeInReport
    fun isDeductionVisible(): Boolean = repository.showDeductionInReport
}
