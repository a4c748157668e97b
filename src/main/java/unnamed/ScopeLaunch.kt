package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs call in this scope and hands its result to onSuccess, or what it threw to onError. Both
 * callbacks run on the scope's dispatcher (the main thread for a view model's scope).
 */
fun <T> CoroutineScope.launch(
    call: suspend () -> T,
    onSuccess: (T) -> Unit,
    onError: (Throwable) -> Unit
): Job = launch job@{
    val result = try {
        call()
    } catch (e: Throwable) {
        onError(e)
        return@job
    }
    onSuccess(result)
}
