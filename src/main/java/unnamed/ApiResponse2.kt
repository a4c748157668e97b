package unnamed

/**
 * An offer action answer that can also carry a banner for its dialog.
 */
class ApiResponse2 : ApiResponse() {
    var banner: String? = null
}
