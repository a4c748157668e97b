/*
 * Forwards each emitted value, of any type, unchanged to handleNotification.
 */
package unnamed

import androidx.lifecycle.Observer

class ObjectObserver(private val fragment: HomeFragment) : Observer<Any?> {

    override fun onChanged(notify: Any?) {
        fragment.handleNotification(notify)
    }
}
