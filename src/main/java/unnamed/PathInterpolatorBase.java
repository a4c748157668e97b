/*
 * Abstract base whose subclasses build a Path from two control points. Both constructors ignore
 * their arguments.
 */
package unnamed;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

public abstract class PathInterpolatorBase {
    public abstract Path getPath(float controlX1, float controlY1, float controlX2, float controlY2);

    public PathInterpolatorBase(Context context, AttributeSet attrs) {
    }

    public PathInterpolatorBase() {
    }
}
