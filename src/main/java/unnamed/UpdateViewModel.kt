package unnamed

import javax.inject.Inject

/**
 * The forced update: which package to fetch and what the new version brings.
 */
class UpdateViewModel @Inject constructor() : AppViewModel() {

    var packageId: String? = null
    var whatIsNew: List<String> = emptyList()

    /** One line per change, each marked with a bullet. */
    fun whatIsNewText(): String = whatIsNew.joinToString("\n") { "\u2022 $it" }
}
