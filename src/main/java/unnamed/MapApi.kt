package unnamed

import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Map calls of MapProvider2, to Google's map API or the fleet server's map provider.
 */
interface MapApi {
    @GET
    suspend fun autocomplete(@Url path: String, @QueryMap query: Map<String, @JvmSuppressWildcards Any>): PlacePredictions

    @GET
    suspend fun details(@Url path: String, @QueryMap query: Map<String, @JvmSuppressWildcards Any>): GeocodeSuccess

    @GET
    suspend fun directions(@Url path: String, @QueryMap query: Map<String, @JvmSuppressWildcards Any>): DirectionRoute

    @GET
    suspend fun geocode(@Url path: String, @QueryMap query: Map<String, @JvmSuppressWildcards Any>): GeocodeSuccess
}
