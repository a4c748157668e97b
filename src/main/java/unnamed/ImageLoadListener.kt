/*
 * Image-loading callback that neither handles failures nor consumes ready bitmaps.
 */
package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener : RequestListener<String?, Bitmap?> {
    override fun onException(
        e: Exception?, model: String?, target: Target<Bitmap?>?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets the loader carry on with its default failure handling.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?, model: String?,
        target: Target<Bitmap?>?, isFromMemoryCache: Boolean, isFirstResource: Boolean
    ): Boolean {
        // Returning false lets the loader deliver the bitmap to the target itself.
        return false
    }
}
