package unnamed

/**
 * A one-shot result or event published by a view model; see SingleLiveEvent.
 */
class ObservableData<T> : SingleLiveEvent<T>()
