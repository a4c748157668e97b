package unnamed

import java.util.Base64

/**
 * Standard Base64 (with padding) on byte arrays, as the URL signer uses it.
 */
object Base64Util {

    fun decode(data: ByteArray): ByteArray = Base64.getDecoder().decode(data)

    fun encode(data: ByteArray): ByteArray = Base64.getEncoder().encode(data)
}
