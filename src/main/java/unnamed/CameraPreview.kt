/*
 * Shows a camera's live picture on a SurfaceView, previewing only while the surface is valid. The
 * surface callbacks and setCamera all go through startPreview and stopPreview, which share the
 * camera field, so swapping cameras stops the old preview before the new one starts.
 */
package unnamed

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView

/** Shows the live picture of [camera]; a new camera (or null) is swapped in with [setCamera]. */
@Suppress("DEPRECATION")
class CameraPreview(context: Context, private var camera: Camera?) : SurfaceView(context), SurfaceHolder.Callback {

    init {
        holder.addCallback(this)
    }

    fun setCamera(camera: Camera?) {
        // Passing the current camera again leaves a running preview untouched.
        if (this.camera === camera) return
        stopPreview()
        this.camera = camera
        startPreview()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (holder.surface == null) return
        // A size or format change restarts the preview on the changed surface.
        stopPreview()
        startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopPreview()
    }

    private fun startPreview() {
        val camera = camera ?: return
        // Before the surface exists nothing starts; surfaceCreated starts the preview later.
        if (holder.surface == null || !holder.surface.isValid) return
        try {
            camera.setPreviewDisplay(holder)
            camera.startPreview()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun stopPreview() {
        try {
            camera?.stopPreview()
        } catch (e: Throwable) {
            // the camera was already released or never started
        }
    }
}
