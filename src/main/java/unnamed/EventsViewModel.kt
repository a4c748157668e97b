package unnamed

import javax.inject.Inject

/**
 * Backs the events screen: where the fleet's event pages live.
 */
class EventsViewModel @Inject constructor() : AppViewModel() {
    /** Base of the fleet's event web pages, ending with "/". */
    val baseUrl: String
        get() = repository.eventsUrl ?: ""
}
