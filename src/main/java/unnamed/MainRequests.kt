package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Request helpers of the main screen's view model.

/** Runs [call]; a failure gives null. */
suspend fun <T> safeApiCall(call: suspend () -> T): T? = ViewUtils.safeApiCall(call)

/**
 * Runs [block] in [scope]; on the main thread then [onSuccess] gets the result or [onError] the
 * failure, and [onComplete] runs either way.
 */
fun <T> trCheck(
    scope: CoroutineScope,
    block: suspend () -> T,
    onSuccess: ((T) -> Unit)?,
    onComplete: (() -> Unit)?,
    onError: ((Throwable) -> Unit)?
): Job = scope.launch {
    val result = runCatching { block() }
    withContext(Dispatchers.Main) {
        result.fold({ onSuccess?.invoke(it) }, { onError?.invoke(it) })
        onComplete?.invoke()
    }
}
