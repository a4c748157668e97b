package unnamed

/** A service or payment option of the marketplace filter ("food", "cashOnDelivery"...) and whether it is on. */
class ServiceOption(var text: String? = null, var enable: Boolean? = null) : java.io.Serializable
