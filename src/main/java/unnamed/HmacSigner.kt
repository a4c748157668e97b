/*
 * Computes an HMAC-SHA1 over "path?query" with a key given in URL-safe Base64 and returns the
 * signature in URL-safe Base64. It maps '-' and '_' to '+' and '/' before decoding, and maps them
 * back after encoding.
 */
package unnamed

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs a request path and query with HMAC-SHA1 using a URL-safe Base64 key;
 * the signature is returned URL-safe Base64 encoded.
 */
class HmacSigner(keyString: String) {

    /**
     * The decoded key lives in the companion, so every instance signs with the key from the most
     * recent construction.
     */
    companion object { @JvmField var key: ByteArray? = null }

    init {
        key = Base64Util.decode(keyString.replace('-', '+').replace('_', '/').toByteArray())
    }

    fun sign(path: String, query: String): String {
        val resource = "$path?$query"
        val spec = SecretKeySpec(key, "HmacSHA1")
        var sha1: Mac? = null
        try {
            sha1 = Mac.getInstance("HmacSHA1")
            sha1!!.init(spec)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        // If the Mac cannot be created or initialised, this empty array is what gets encoded.
        var dataStorage = ByteArray(0)
        if (sha1 != null) {
            dataStorage = sha1.doFinal(resource.toByteArray())
        }
        return Base64Util.encode(dataStorage).let { String(it).replace('+', '-').replace('/', '_') }
    }
}
