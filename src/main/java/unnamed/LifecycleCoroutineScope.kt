/*
 * Starts a coroutine in this scope whose block runs only once the supplied lifecycle has reached
 * at least the created state.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.whenCreated
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class LifecycleCoroutineScope : CoroutineScope {
    abstract val lifecycle : Lifecycle
    fun launchWhenCreated(block: suspend CoroutineScope.() -> Unit): Job {
        return launch {
            lifecycle.whenCreated(block)
        }
    }
}
