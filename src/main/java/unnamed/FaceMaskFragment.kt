/*
 * Takes a front-camera photo, shrinks and rotates it, saves it to a file and passes that file to
 * the view model, then reacts to the verification result the view model publishes through
 * verifyResult. onResume opens the front camera and attaches it to the preview, and onPause
 * releases it, so the camera is held only while the fragment is resumed. A tap on start checks
 * camera permission, locks the controls and calls takePicture. The picture callback writes the
 * JPEG, calls setPhotoFile and gives the camera back to the preview. showVerifyResult either
 * finishes the activity with RESULT_OK or restores the controls for a retry.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.coastcabdriver.R
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import javax.inject.Inject

class FaceMaskFragment @Inject constructor() : BaseFragment<FaceMaskViewModel>() {

    private var camera: Camera? = null
    private var preview: CameraPreview? = null
    /**
     * Gates capturePhoto. It becomes true only after onResume has opened the camera, and
     * releaseCamera clears it.
     */
    private var previewRunning = false
    private var pictureCallback: Camera.PictureCallback? = null

    override fun getLayoutResId() = R.layout.face_mask_frag

    override fun isBlocking(): Boolean = true

    /**
     * Returns the index of the first back-facing camera, or -1 when there are no cameras or none
     * faces back.
     */
    private fun findBackCameraId(): Int {
        var result = -1
        val numberOfCameras = Camera.getNumberOfCameras()
        if (numberOfCameras > 0) {
            for (i in 0 until numberOfCameras) {
                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    result = i
                    break
                }
            }
        }
        return result
    }

    /**
     * Same scan as findBackCameraId for the front camera. onResume uses the -1 result both to
     * detect a missing camera and as the id passed to Camera.open.
     */
    private fun findFrontCameraId(): Int {
        var result = -1
        val numberOfCameras = Camera.getNumberOfCameras()
        if (numberOfCameras > 0) {
            for (i in 0 until numberOfCameras) {
                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = i
                    break
                }
            }
        }
        return result
    }

    /**
     * Runs after takePicture delivers the JPEG data. The target file is created before encoding.
     * Any error while rotating or writing is only logged, and execution still goes on to
     * setPhotoFile with that file.
     */
    private fun createPictureCallback() = Camera.PictureCallback { data, _ ->
        val cropFiles = CropActivity.Companion
        val photoFile = cropFiles.createImageFile(requireContext(), null)
        try {
            val bytes = rotateAndCompress(data)
            val fos = FileOutputStream(photoFile)
            fos.write(bytes)
            fos.close()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        viewModel!!.setPhotoFile(photoFile)
        // The platform stops the preview after takePicture, so the camera is handed back to the
        // preview here.
        preview!!.setCamera(camera)
    }

    /**
     * Releasing here also sets camera to null, which is what lets onResume reopen it later.
     */
    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<TextView>(R.id.tv_start)?.setText(R.string.start)
        view?.findViewById<TextView>(R.id.tv_start)?.isEnabled = true
        view?.findViewById<ImageView>(R.id.imv_info)?.isEnabled = true

        // The front camera is required, so a device without one shows a toast and finishes the
        // activity.
        if (!hasCamera(requireContext()) || findFrontCameraId() == -1) {
            activity?.let {
                ViewUtils.showToast(it,
                    "Sorry, your phone does not have a camera!", false
                )
            }
            activity?.finish()
            return
        }

        try {
            // Opens only when camera is null, so a second onResume without an onPause keeps the
            // existing camera. A failure is swallowed and leaves previewRunning false, so later
            // start taps are ignored.
            if(camera == null) {
                camera = Camera.open(findFrontCameraId())
                camera?.setDisplayOrientation(90)
                pictureCallback = createPictureCallback()
                preview!!.setCamera(camera)
                previewRunning = true
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Runs before onResume, so the preview exists by the time onResume calls preview!!.setCamera.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPreview()

        viewModel!!.verifyResult.observe(viewLifecycleOwner, Observer { showVerifyResult(it) })

        ViewUtils.setOnClickListener(view.findViewById<TextView>(R.id.tv_start)) {
            capturePhoto()
        }

        ViewUtils.setOnClickListener(view.findViewById<ImageView>(R.id.imv_info)) {
            viewModel?.startVerify()
        }

        ViewUtils.setOnClickListener(view.findViewById<TextView>(R.id.tv_skip)) {
            // Skipping ends the activity with RESULT_OK, the same result a passed check gives.
            MainActivity.inForeground = false
            viewModel!!.skipVerify()
            val intent = Intent()
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }

        val permissions = mutableListOf<String>()
        if (AppUtils.shouldRequestPermission(requireContext(), Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA)
        }
        if (permissions.isNotEmpty()) {
            // Asks for the camera permission only when shouldRequestPermission reports that it is
            // needed.
            requestPermissions(permissions.toTypedArray(), 105)
        }
    }

    private fun hasCamera(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    private fun setupPreview() {
        // Camera is normally still null here because onResume has not run yet. The real camera is
        // attached later through setCamera.
        preview = CameraPreview(requireContext(), camera)
        view!!.findViewById<LinearLayout>(R.id.camera_preview).addView(preview)
    }

    private fun releaseCamera() {
        // The flag is cleared before release so that a start tap arriving now returns early.
        previewRunning = false
        camera?.let {
            it.release()
            camera = null
            preview?.setCamera(null)
        }
    }

    /**
     * Decodes the JPEG and scales it to exactly 640x400, whatever the source aspect ratio. It then
     * rotates the image by -90 degrees, so the output bitmap is 400x640, and re-encodes it as JPEG
     * at quality 80.
     */
    private fun rotateAndCompress(byteArray: ByteArray): ByteArray {
        val bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size), 640, 400, true)
        val stream = ByteArrayOutputStream()

        val matrix = Matrix()
        matrix.postRotate(-90f)
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        rotated.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        return stream.toByteArray()
    }

    private fun capturePhoto() {
        val permissions = mutableListOf<String>()
        if (AppUtils.shouldRequestPermission(requireContext(), Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA)
        }

        // If the permission is still missing, the dialog can open this app's system settings page
        // (request code 5469), and no capture happens.
        if (permissions.isNotEmpty()) {
            ViewUtils.showConfirmDialog(
                requireActivity(),
                getString(R.string.facemask_camera_require, getString(R.string.app_name)),
                ConfirmDialogConfig(
                    positiveText = R.string.go_setting,
                    negativeText = R.string.close
                )
            ) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + requireActivity().packageName))
                try {
                    startActivityForResult(intent, 5469)
                } catch (_: Throwable) {
                }
            }
            return
        }

        // Returns silently when onResume never managed to open the camera.
        if (!previewRunning) {
            return
        }

        // Start, skip and info stay disabled during capture; showVerifyResult or onResume restore them.
        view!!.findViewById<TextView>(R.id.tv_start).isEnabled = false
        view!!.findViewById<ImageView>(R.id.imv_info).isEnabled = false
        ViewUtils.hide(view!!.findViewById<TextView>(R.id.tv_skip))
        view!!.findViewById<TextView>(R.id.tv_status).setText(R.string.hold_your_phone_still)
        view!!.findViewById<TextView>(R.id.tv_status).setTextColor(ViewUtils.getColor(requireContext(), R.color.text))
        view!!.findViewById<TextView>(R.id.tv_description).setText(R.string.inform_face_mask_verify)
        view!!.findViewById<TextView>(R.id.tv_description).setTextColor(ViewUtils.getColor(requireContext(), R.color.text_hint))

        try {
            // If takePicture throws, setPhotoFile(null) is called. The controls stay disabled
            // until showVerifyResult or onResume re-enables them.
            camera?.takePicture(null, null, null, pictureCallback)
        } catch (_: Throwable) {
            viewModel!!.setPhotoFile(null)
        }
    }

    /**
     * A level of 0 counts as passed: it shows a toast and finishes with RESULT_OK. Any other
     * value, including null, enters the retry state with a red status.
     */
    private fun showVerifyResult(warningLevel: Int?) {
        if (warningLevel != null && warningLevel == 0) {
            activity?.let {
                ViewUtils.showToastRes(it,
                    R.string.face_mask_verify_passed, false
                )
            }
            val intent = Intent()
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
            return
        }

        view!!.findViewById<ImageView>(R.id.imv_info).isEnabled = true
        view!!.findViewById<TextView>(R.id.tv_start).isEnabled = true
        view!!.findViewById<TextView>(R.id.tv_start).setText(R.string.retry)
        view!!.findViewById<TextView>(R.id.tv_status).setTextColor(ViewUtils.getColor(requireContext(), R.color.red_3))
        view!!.findViewById<TextView>(R.id.tv_status).setText(R.string.wear_face_mask)

        // Without a mask setting, the screen stops at the red retry state and skip stays hidden.
        val setting = viewModel!!.getMaskSetting() ?: return
        // The skip path opens only when the setting is not forced and the level is -1. For
        // example, level -1 with isForce false shows skip and neutral status text, while level 1
        // keeps skip hidden and the status red.
        if (!setting.isForce && warningLevel != null && warningLevel == -1) {
            ViewUtils.show(view!!.findViewById<TextView>(R.id.tv_skip))
            view!!.findViewById<TextView>(R.id.tv_status).setTextColor(ViewUtils.getColor(requireContext(), R.color.text))
            view!!.findViewById<TextView>(R.id.tv_status).setText(R.string.please_wear_face_mask)
            view!!.findViewById<TextView>(R.id.tv_description).setText(R.string.inform_face_mask_verify_failed)
            view!!.findViewById<TextView>(R.id.tv_description).setTextColor(ViewUtils.getColor(requireContext(), R.color.red_3))
        }
    }
}
