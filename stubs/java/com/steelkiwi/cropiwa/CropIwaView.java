// Stand-in for CropIwa's com.steelkiwi.cropiwa.CropIwaView (not served by Maven Central): it shows the image and "crops" by copying it whole.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaImageViewConfig;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends ImageView {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private final CropIwaOverlayConfig overlayConfig = new CropIwaOverlayConfig();
    private final CropIwaImageViewConfig imageConfig = new CropIwaImageViewConfig();
    private CropSaveCompleteListener saveListener;
    private ErrorListener errorListener;
    private Uri imageUri;

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public CropIwaImageViewConfig configureImage() {
        return imageConfig;
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            setImageBitmap(BitmapFactory.decodeStream(in));
            imageConfig.notifyChanged();
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(e);
        }
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        saveListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** Writes the image to the config's destination and reports it. */
    public void crop(CropIwaSaveConfig config) {
        try (InputStream in = getContext().getContentResolver().openInputStream(imageUri);
             OutputStream out = getContext().getContentResolver().openOutputStream(config.getDstUri())) {
            // The whole decoded image is written out, scaled only when a size is set. The real
            // CropIwaView saves just the region inside its crop overlay.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (config.getWidth() > 0 && config.getHeight() > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, config.getWidth(), config.getHeight(), true);
            }
            bitmap.compress(config.getCompressFormat(), config.getQuality(), out);
            if (saveListener != null) saveListener.onCroppedRegionSaved(config.getDstUri());
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(e);
        }
    }
}
