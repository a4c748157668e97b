package unnamed

/**
 * The fleet's referral programme for drivers: whether it runs and its first package (what the
 * referred passenger gets, and the promos that go with it).
 */
class ReferralInfo {
    var isActive: Boolean? = null
    var firstPackage: FirstPackage? = null
    var isDistributeIncentiveToDriver: Boolean? = null
    var distributeIncentiveToDriver: DistributeIncentive? = null

    class FirstPackage {
        var passenger: ReferralPackage? = null
        var promos: List<Any>? = null
    }

    /** The current incentive distribution period. */
    class DistributeIncentive {
        var endDate: String? = null
    }
}
