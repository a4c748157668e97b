/*
 * Creates a ViewWrapper from a Context and ViewArgs, with a release hook.
 */
package unnamed;

import android.content.Context;

public interface ViewCreator<T, Y> {
    ViewWrapper<T,Y> create(Context context, ViewArgs viewArgs);
    void release();
}
