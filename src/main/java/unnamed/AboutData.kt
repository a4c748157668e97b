package unnamed

/** The fleet's "about" settings, stored as they came. */
class AboutData {
    var response: AboutResponse.AboutInfo? = null
}
