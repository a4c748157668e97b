package unnamed

import javax.inject.Inject

/**
 * Backs an events page: where the fleet's event pages live, and whether a driver is signed in to
 * see them.
 */
class FeedDetailViewModel @Inject constructor() : AppViewModel() {
    /** Base of the fleet's event web pages, ending with "/". */
    val baseUrl: String
        get() = repository.eventsUrl ?: ""

    /** Event pages are shown only to a signed-in driver. */
    fun isFeedAvailable(): Boolean = repository.driverProfile != null
}
