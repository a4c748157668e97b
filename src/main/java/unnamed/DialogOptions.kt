package unnamed

import androidx.annotation.StringRes

/** Button texts of a two-choice dialog. */
data class DialogOptions(
    @StringRes val positiveButton: Int,
    @StringRes val negativeButton: Int
)
