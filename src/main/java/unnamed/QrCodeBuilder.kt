/*
 * Builds a QR bitmap: the content and error-correction level are set fluently, then build encodes
 * them with ZXing and paints each module black or white. Instances come only from create, which
 * fixes the side length.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Draws a QR code of some text as a black-on-white bitmap, sized from the screen width.
 */
class QrCodeBuilder private constructor(private val size: Int) {
    private var content: String = ""
    private var errorCorrection: ErrorCorrectionLevel = ErrorCorrectionLevel.M

    fun setContent(content: String?): QrCodeBuilder {
        // Null content is stored as an empty string.
        this.content = content ?: ""
        return this
    }

    fun setErrorCorrection(level: ErrorCorrectionLevel): QrCodeBuilder {
        errorCorrection = level
        return this
    }

    fun build(): Bitmap {
        // MARGIN 1 keeps a one-module quiet zone, narrower than ZXing's default.
        val hints = mapOf(EncodeHintType.ERROR_CORRECTION to errorCorrection, EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                // Row-major order: the pixel at column x of row y sits at y * width + x.
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * A 1080-pixel-wide screen gives 1080 * 2 / 3 = 720 pixels a side; the integer division
     * truncates, so 1000 gives 666.
     */
    companion object {
        /** A builder for a square code two thirds as wide as the screen. */
        fun create(context: Context): QrCodeBuilder =
            QrCodeBuilder(context.resources.displayMetrics.widthPixels * 2 / 3)
    }
}
