package unnamed

/** Warnings for the driver. */
class WarningsResponse
