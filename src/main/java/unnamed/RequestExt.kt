package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs block in this scope and hands its result to onSuccess, or its failure to onError, on the
 * main thread. The returned job lets a caller see whether the work is still running.
 */
fun <T> CoroutineScope.launchRequest(
    block: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = {}
): Job = launch {
    val result = runCatching { block() }
    withContext(Dispatchers.Main) {
        result.fold(onSuccess, { AppLogger.logIfLoggable("request", it.toString()); onError(it) })
    }
}

/**
 * The same, with the scope passed first.
 */
@JvmName("launchRequestIn")
fun <T> launchRequest(
    scope: CoroutineScope,
    block: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = {}
): Job = scope.launchRequest(block, onSuccess, onError)

/**
 * Runs block and gives its result, or null when it fails.
 */
suspend fun <T> request(block: suspend () -> T): T? = runCatching { block() }.getOrNull()
