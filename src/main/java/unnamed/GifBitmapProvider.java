package unnamed;

import android.graphics.Bitmap;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Gives GIF frame bitmaps from a Glide BitmapPool and returns them to it (Glide 3's own GifBitmapProvider is
 * package-private).
 */
public final class GifBitmapProvider implements GifDecoder.BitmapProvider {
    private final BitmapPool bitmapPool;

    public GifBitmapProvider(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return bitmapPool.getDirty(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
        // A bitmap the pool refuses is recycled at once.
        if (!bitmapPool.put(bitmap)) {
            bitmap.recycle();
        }
    }
}
