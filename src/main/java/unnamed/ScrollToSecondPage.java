/*
 * A Kotlin no-argument function object that moves the fragment's pager to index 1. invoke does the
 * move and returns Unit, so it can be passed wherever a Function0 is expected.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScrollToSecondPage extends Lambda implements Function0 {
    private final TripsFragment fragment;

    public Object invoke() {
        scrollToSecond();
        return Unit.INSTANCE;
    }

    public final void scrollToSecond() {
        ((com.mivitra.lib.ui.ViewPager) (fragment.getView() == null ? null : fragment.getView().findViewById(ViewIds.pager))).setCurrentItem(1);
    }

    public ScrollToSecondPage(TripsFragment fragment$receiver) {
        super(0);
        this.fragment = fragment$receiver;
    }
}
