package unnamed

/**
 * The answer to editProfile, and the bus event the profile screens post once it is saved.
 */
open class ApiEvents : BaseResponse() {
    var avatar: String? = null

    class ProfileUpdatedEvent(val avatar: String?)
}
