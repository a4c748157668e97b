package unnamed

/**
 * A one-shot result or event published by a view model; see SingleLiveEvent.
 */
class ObservableData<T> : SingleLiveEvent<T>() {

    /** Publishes null, from any thread. */
    fun clear() {
        postValue(null)
    }
}
