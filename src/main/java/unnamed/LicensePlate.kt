package unnamed

/** A vehicle of the fleet the driver may drive: its id, plate, model, selection and type. */
class LicensePlate(
    var _id: String? = null,
    var plateNumber: String? = null,
    var vehicleModel: String? = null,
    var selected: Boolean = false,
    var type: LicenseType
)
