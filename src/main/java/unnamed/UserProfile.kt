package unnamed

/** The signed-in driver as stored after login: fleet, user id and contact details. */
class UserProfile {
    var fleetId: String? = null
    var userId: String? = null
    var email: String? = null
    var phoneFormat: PhoneFormat? = null
}
