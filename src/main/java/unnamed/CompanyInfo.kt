package unnamed

/** The driver's referral code and whether it has already been edited (it can be edited once). */
class CompanyInfo {
    var code: String? = null
    var edited: Boolean? = null
}
