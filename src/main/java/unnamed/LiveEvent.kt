package unnamed

/**
 * A one-shot event of the report screens; see SingleLiveEvent.
 */
class LiveEvent<T> : SingleLiveEvent<T>()
