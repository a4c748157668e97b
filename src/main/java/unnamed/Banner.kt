package unnamed

/** A promotional banner shown in the banner dialog, each for `duration` seconds. */
class Banner {
    var imageUrl: String? = null
    var duration: Int = 0

    /** Where banners are asked for. */
    enum class Type {
        HOME,
        OTHER
    }
}
