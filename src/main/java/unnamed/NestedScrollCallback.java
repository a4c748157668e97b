/*
 * Extends NestedScrollingParent2 with a seven-argument onNestedScroll that also takes a consumed
 * array.
 */
package unnamed;

import android.view.View;

public interface NestedScrollCallback extends androidx.core.view.NestedScrollingParent2 {
    void onNestedScroll(View v, int sx, int sy, int distY, int t, int type, int[] consumed);
}
