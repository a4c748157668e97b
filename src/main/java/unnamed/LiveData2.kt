package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * A view model's state holder: a MutableLiveData that keeps its last value for new observers.
 */
open class LiveData2<T> : MutableLiveData<T>() {

    /** Drops the kept value, so observers see null. */
    fun clearValue() {
        value = null
    }

    /** Same as clearValue, from any thread. */
    fun clear() {
        postValue(null)
    }
}
