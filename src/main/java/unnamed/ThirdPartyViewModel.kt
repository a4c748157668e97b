package unnamed

import javax.inject.Inject

/**
 * View model of the third-party payment page; the page itself needs no data beyond its request.
 */
class ThirdPartyViewModel @Inject constructor() : AppViewModel()
