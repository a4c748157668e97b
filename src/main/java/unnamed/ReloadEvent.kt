package unnamed

/** Bus event: the trips should reload quietly. */
class ReloadEvent
