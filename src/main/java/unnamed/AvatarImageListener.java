/*
 * Glide listener for bitmap requests keyed by a string URL. Both callbacks return false, so Glide
 * keeps its own handling of failures and of setting the bitmap on the target.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class AvatarImageListener implements RequestListener<String, Bitmap> {
   @Override
   public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
      return false;
   }

   @Override
   public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
      return false;
   }
}
