package unnamed

/** A field of the driver profile form. */
class ProfileField
