package unnamed

import javax.inject.Inject

/**
 * A view model with nothing of its own; BookingClientFactory builds it and hands it the
 * repository through Injector.
 */
class BookingClient @Inject constructor() : AppViewModel()
