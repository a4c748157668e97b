package unnamed

import javax.inject.Inject

/**
 * The package-info screen's view model: its fragment reads the booking from the intent, so this
 * only gives the screen the app's common state.
 */
class PackageInfoViewModel @Inject constructor() : AppViewModel()
