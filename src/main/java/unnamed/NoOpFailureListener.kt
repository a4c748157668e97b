/*
 * Play services failure listener that discards the exception it receives.
 */
package unnamed

import com.google.android.gms.tasks.OnFailureListener

object NoOpFailureListener: OnFailureListener {
    override fun onFailure(exception: Exception) {
        // no-op
    }
}
