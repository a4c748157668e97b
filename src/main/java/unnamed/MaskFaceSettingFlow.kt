/*
 * Fetches the mask and face setting for a location sent as [longitude, latitude]. A non-null
 * result is stored with setFaceMaskAuth and then emitted, while null emits nothing.
 */
package unnamed

import android.location.Location
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun MainViewModel.getMaskFaceSetting(location: Location): Flow<AppSettings.MaskFaceSetting?> {
    return flow {
        val queries = HashMap<String, Any>()
        queries["geo"] = listOf(location.longitude, location.latitude)
        val response = ViewUtils.awaitResult { MaskFaceSettingRequest(queries) }
        if (response != null) {
            repository.setFaceMaskAuth(response)

            emit(response)
        }
    }
}
