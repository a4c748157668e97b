package unnamed

/** A required app update: the package to install and what is new in it. */
class UpdateInfo {
    var packageId: String? = null
    var whatIsNew: ArrayList<String>? = null
}
