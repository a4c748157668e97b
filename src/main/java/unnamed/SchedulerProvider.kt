package unnamed

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The Rx schedulers the app runs work on.
 */
object SchedulerProvider {
    fun io(): Scheduler = Schedulers.io()
}
