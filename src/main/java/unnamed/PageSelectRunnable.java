/*
 * Selects a page of the trips pager from a key: "confirmed" is index 0, "nearby" is 1 and
 * "intercity" is 2. A null key or any other key leaves the pager as it is.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public final class PageSelectRunnable implements Runnable {
    private final String page;
    private final TripsFragment fragment;

    public final void run() {
        // The runnable is posted with a delay, so the fragment's view may already be gone when it
        // runs; it then does nothing.
        if (fragment.getView() == null) return;
        if (page != null) {
            switch (page) {
                case "nearby":
                    ((ViewPager) fragment.getView().findViewById(ViewIds.pager)).setCurrentItem(1);
                    break;
                case "confirmed":
                    ((ViewPager) fragment.getView().findViewById(ViewIds.pager)).setCurrentItem(0);
                    break;
                case "intercity":
                    ((ViewPager) fragment.getView().findViewById(ViewIds.pager)).setCurrentItem(2);
                    break;
            }
        }
    }

    public PageSelectRunnable(String pageKey, TripsFragment tripsFragment) {
        this.page = pageKey;
        this.fragment = tripsFragment;
    }
}
