/*
 * Checks ApiError.convert: an HTTP error's JSON body becomes an ApiError, while other failures
 * come back as the same object.
 */
package unnamed

import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ApiErrorTest {

    /**
     * Wraps a Retrofit error response with this status and raw body, as a failed call throws it.
     */
    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody()))

    @Test
    fun serverErrorBodyBecomesApiErrorUnderEitherKey() {
        val fromError = ApiError.convert(httpError(400, """{"error":"fleet not found","code":"404"}""")) as ApiError
        assertEquals("fleet not found", fromError.error)
        // The code comes from the body and not from the status: a 400 here yields "404".
        assertEquals("404", fromError.code)
        // With no error key, the message key fills error.
        val fromMessage = ApiError.convert(httpError(404, """{"message":"no such booking"}""")) as ApiError
        assertEquals("no such booking", fromMessage.error)
        // an expired token reads as invalid_request, which the repository retries once
        assertEquals("invalid_request", (ApiError.convert(httpError(401, "")) as ApiError).error)
    }

    @Test
    fun otherFailuresPassThrough() {
        val server = httpError(500, "{}")
        // assertSame checks identity: the very same exception object is returned.
        assertSame(server, ApiError.convert(server))
        val io = java.io.IOException("offline")
        assertSame(io, ApiError.convert(io))
    }
}
