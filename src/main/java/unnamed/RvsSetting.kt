package unnamed

/** The RVS settings, as cached. */
class RvsSetting
