package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * A view model's state holder: a MutableLiveData that keeps its last value for new observers.
 */
open class LiveData2<T> : MutableLiveData<T>()
