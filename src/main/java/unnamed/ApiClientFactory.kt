package unnamed

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the HTTP clients: the app server's Retrofit (every call passes its full URL, and the
 * stored OAuth token is sent as a bearer token) and the map clients of MapProvider2.
 */
@Singleton
class ApiClientFactory @Inject constructor(
    private val gson: Gson,
    private val store: SqlPersistentStore
) {

    /**
     * The stored token answer of /oauth/app/token, as saved by RemoteDataSource.refreshToken.
     */
    private fun accessToken(): String? {
        val saved = store.getAddition()
        if (saved.isNullOrEmpty()) return null
        return runCatching {
            val json = JSONObject(saved)
            json.optString("access_token").ifEmpty { json.optString("accessToken") }
        }.getOrNull()?.ifEmpty { null }
    }

    fun retrofit(): Retrofit {
        val client = baseClient()
            .addInterceptor(Interceptor { chain ->
                val token = accessToken()
                val request = chain.request().newBuilder()
                if (token != null && chain.request().header("Authorization") == null) {
                    request.header("Authorization", "Bearer $token")
                }
                chain.proceed(request.build())
            })
            .build()
        return Retrofit.Builder()
            // Every call passes a full @Url; this base only satisfies the builder.
            .baseUrl("http://localhost/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    companion object {
        private fun baseClient(): OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)

        /**
         * A map client for baseUrl. On the fleet's own server (customServer) each call names the
         * fleet, the driver's token and the app channel in its headers.
         */
        @JvmStatic
        fun create(customServer: Boolean, baseUrl: String, fleetId: String, token: String, channel: String): MapApi {
            val client = baseClient()
                .addInterceptor(Interceptor { chain ->
                    val request = chain.request().newBuilder()
                    if (customServer) {
                        request.header("fleetId", fleetId)
                            .header("Authorization", token)
                            .header("channel", channel)
                    }
                    chain.proceed(request.build())
                })
                .build()
            val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
            return Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MapApi::class.java)
        }
    }
}
