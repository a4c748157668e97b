package unnamed

/**
 * How a confirm dialog looks: an optional title, and for each button its text (a string
 * resource id or the text itself, e.g. from a server-sent action button) and colours, an optional
 * banner, and whether the dialog can be cancelled.
 */
class ConfirmDialogConfig @JvmOverloads constructor(
    val titleRes: Int = 0,
    val positiveText: Any? = null,
    val positiveBackgroundColor: String? = null,
    val positiveTextColor: String? = null,
    val negativeText: Any? = null,
    val negativeBackgroundColor: String? = null,
    val negativeTextColor: String? = null,
    val banner: String? = null,
    val cancelable: Boolean = false
) {
    /**
     * The constructor in the form Java code calls it with an explicit defaults mask: each set bit
     * n of [mask] means argument n is left at its default.
     */
    constructor(
        titleRes: Int,
        positiveText: Any?,
        positiveBackgroundColor: String?,
        positiveTextColor: String?,
        negativeText: Any?,
        negativeBackgroundColor: String?,
        negativeTextColor: String?,
        banner: String?,
        cancelable: Boolean,
        mask: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if (mask and 1 != 0) 0 else titleRes,
        if (mask and 2 != 0) null else positiveText,
        if (mask and 4 != 0) null else positiveBackgroundColor,
        if (mask and 8 != 0) null else positiveTextColor,
        if (mask and 16 != 0) null else negativeText,
        if (mask and 32 != 0) null else negativeBackgroundColor,
        if (mask and 64 != 0) null else negativeTextColor,
        if (mask and 128 != 0) null else banner,
        if (mask and 256 != 0) false else cancelable
    )

    /** The positive button text as a string resource, when it is one. */
    val positiveRes: Int? get() = positiveText as? Int

    /** The negative button text as a string resource, when it is one. */
    val negativeRes: Int? get() = negativeText as? Int
}
