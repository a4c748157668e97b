/*
 * Holds exactly one decoded image, either a Glide bitmap resource or a GIF drawable resource, and
 * reports the size of whichever one is present.
 */
package unnamed;

import android.graphics.Bitmap;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public class ImageResource {
    public final Resource<Bitmap> bitmapResource;
    public final Resource<GifDrawable> gifResource;

    /**
     * Rejects both-null and both-set arguments, so every instance has exactly one non-null field;
     * getSize relies on this when it falls through to the gif resource.
     */
    public ImageResource(Resource<Bitmap> bitmapResource, Resource<GifDrawable> gifResource) {
        if (bitmapResource != null && gifResource != null) {
            throw new IllegalArgumentException("Can only contain either a bitmap resource or a gif resource, not both");
        } else if (bitmapResource == null && gifResource == null) {
            throw new IllegalArgumentException("Must contain either a bitmap resource or a gif resource");
        }

        this.bitmapResource = bitmapResource;
        this.gifResource = gifResource;
    }

    public Resource<Bitmap> getBitmapResource() {
        return bitmapResource;
    }

    public Resource<GifDrawable> getGifResource() {
        return gifResource;
    }

    public int getSize() {
        if (bitmapResource != null) {
            return bitmapResource.getSize();
        } else {
            return gifResource.getSize();
        }
    }
}
