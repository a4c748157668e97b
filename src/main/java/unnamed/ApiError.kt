/*
 * Turns Retrofit failures into this error type: HTTP 400 or 404 bodies are parsed as JSON into an
 * ApiError caused by the original exception, 401 and 403 become a fixed invalid_request error, and
 * anything else passes through unchanged.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.HttpException
import java.io.Serializable

/**
 * Gson fills this field from either the message key or the error key.
 */
data class ApiError(@SerializedName(value = "message", alternate = ["error"]) var error: String = "",
                    var code: String = "", var details: String = "") : Throwable(), Serializable {

    override fun toString(): String =
        "APIErrorResponse(error=$error, code=$code, details=$details)"

    companion object {
        fun convert(t: Throwable): Throwable {
            if (t is HttpException) {
                val ex = t as HttpException
                return when (ex.code()) {
                    400, 404 ->  {
                        if (ex.response() != null && ex.response()!!.errorBody() != null) {
                            val error = Gson()
                                    .fromJson<ApiError>(ex.response()!!.errorBody()!!.string(),
                                            ApiError::class.java)
                            // A null parse result, as from an empty body, falls back to the
                            // original exception.
                            error?.initCause(t) ?: t
                        } else t
                    }
                    401, 403 -> ApiError("invalid_request")
                    else -> t
                }
            } else return t
        }
    }
}
