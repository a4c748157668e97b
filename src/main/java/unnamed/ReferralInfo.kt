package unnamed

/**
 * The fleet's referral programme for drivers: whether it runs and its first package (what the
 * referred passenger gets, and the promos that go with it).
 */
class ReferralInfo {
    var isActive: Boolean? = null
    var firstPackage: FirstPackage? = null

    class FirstPackage {
        var passenger: ReferralPackage? = null
        var promos: List<Any>? = null
    }
}
