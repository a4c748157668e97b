package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The face-mask check: step 1 is the intro, step 2 the camera. A captured photo is sent to the
 * fleet (`/api/v3/setting/check_facemask`), and the outcome arrives on [verifyResult] as a warning
 * level: 0 passed, -1 no mask found, null when no photo could be checked.
 */
class FaceMaskViewModel @Inject constructor() : AppViewModel() {

    /** The step to show: 1 the intro, 2 the camera. */
    val stepLiveData = MutableLiveData<Int>()

    /** The outcome of the last check (see the class comment). */
    val verifyResult = MutableLiveData<Int?>()

    /** The intro comes first each time the check opens. */
    val shouldShowFirstStep: Boolean = true

    private var verifyJob: Job? = null

    /** The fleet's face-mask setting, as the main screen last stored it. */
    fun getMaskSetting(): AppSettings.MaskFaceSetting? = repository.getFaceMask()

    /** Shows the intro (the how-to) again. */
    fun startVerify() {
        stepLiveData.value = 1
    }

    /** Goes on from the intro to the camera. */
    fun openCamera() {
        stepLiveData.value = 2
    }

    /** The driver skipped the check: a check still running is dropped. */
    fun skipVerify() {
        verifyJob?.cancel()
        verifyJob = null
        hideLoading()
        markVerified()
    }

    /** The check was passed or skipped: it is not asked again within the fleet's time range. */
    private fun markVerified() = repository.localSource.markVerifiedNow()

    /** Checks the captured photo; a null or empty file gives a null result. */
    fun setPhotoFile(file: File?) {
        if (file == null || !file.exists() || file.length() == 0L) {
            verifyResult.value = null
            return
        }
        verifyJob?.cancel()
        showLoading()
        verifyJob = viewModelScope.launch {
            val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
            val response = try {
                withContext(Dispatchers.IO) { repository.remoteSource.verifyFaceMask(part) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
            hideLoading()
            if (response?.isPassed == true) markVerified()
            verifyResult.value = when {
                response == null -> null
                response.isPassed -> 0
                else -> -1
            }
        }
    }
}
