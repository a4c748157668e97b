package com.mivitra.mapprovider.utils

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority

/**
 * The location request the app asks the system settings to satisfy.
 */
object LocationRequests {
    fun getDefaultRequest(): LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5_000L)
            .setMinUpdateIntervalMillis(2_000L)
            .build()
}
