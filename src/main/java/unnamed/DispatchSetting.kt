package unnamed

/** The fleet's dispatch settings, as cached. */
class DispatchSetting
