package unnamed

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject

/**
 * Backs the signature screen: stores the signed bitmap as a PNG in the app's cache so the booking
 * screen can upload it as proof of delivery.
 */
class SignatureViewModel @Inject constructor() : AppViewModel() {

    /** Writes [signature] to a new file under the cache and gives that file. */
    fun saveSignature(context: Context, signature: Bitmap): File {
        val dir = File(context.cacheDir, "signatures")
        dir.mkdirs()
        val file = File(dir, "signature_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { out ->
            signature.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        return file
    }
}
