package unnamed

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The menu server's calls (food and mart orders). They carry the menu token and the device info
 * as headers.
 */
interface MenuApi {

    @GET
    suspend fun getMenu(
        @Url url: String,
        @Query("currencyISO") currencyISO: String,
        @Header("Authorization") token: String,
        @HeaderMap deviceInfo: Map<String, String>
    ): MenuResponse

    @POST
    suspend fun getMenuItems(
        @Url url: String,
        @Body data: HashMap<String, Any>,
        @Header("Authorization") token: String,
        @HeaderMap deviceInfo: Map<String, String>
    ): MenuDetailResponse
}
