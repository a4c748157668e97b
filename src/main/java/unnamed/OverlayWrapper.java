/*
 * Adapts a View's ViewOverlay to the OverlayAdapter interface, passing add and remove straight
 * through for drawables drawn over the host view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

public class OverlayWrapper implements OverlayAdapter {

    public final ViewOverlay overlay;

    /**
     * The overlay is fetched once here and reused for every later call.
     */
    public OverlayWrapper(View host) {
        overlay = host.getOverlay();
    }

    @Override
    public void add(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        overlay.remove(drawable);
    }
}
