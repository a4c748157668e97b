package unnamed

/**
 * Bus event after the change-password screen closes: [shouldLogout] tells whether the driver
 * must sign in again with the new password.
 */
class PasswordChangeEvent(val shouldLogout: Boolean)
