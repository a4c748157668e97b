/*
 * Subscribes IntegerObserver to leaveQueue() for the fragment's view lifecycle; each call adds
 * another observer.
 */
package unnamed

class ObserveQueueCountAction(private val fragment: HomeFragment) : () -> Unit {

    override fun invoke() {
        fragment.viewModel!!.leaveQueue().observe(fragment.getViewLifecycleOwner(), IntegerObserver(fragment))
    }
}
