package unnamed

/** The result of a face-mask photo check: [isPassed] when a mask was found, [msg] otherwise. */
class FaceMaskResponse {
    var returnCode: Int = 0
    var msg: String? = null
    var isPassed: Boolean = false
}
