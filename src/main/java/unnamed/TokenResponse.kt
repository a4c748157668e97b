package unnamed

import com.google.gson.annotations.SerializedName

/** The reply to an app token request; stored as JSON, the requests carry its access token. */
class TokenResponse {
    @SerializedName("access_token") var accessToken: String? = null
    @SerializedName("token_type") var tokenType: String? = null
    @SerializedName("expires_in") var expiresIn: Long = 0
    @SerializedName("refresh_token") var refreshToken: String? = null
}
