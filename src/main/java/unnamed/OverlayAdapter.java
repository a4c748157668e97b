package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Adds drawables to and removes them from a view's overlay (AndroidX Transition's package-private ViewOverlayImpl).
 */
public interface OverlayAdapter {
    void add(Drawable drawable);

    void remove(Drawable drawable);
}
