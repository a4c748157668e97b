/*
 * Fragment holding the driver's trips pager and tab strip, with up to three pages: confirmed,
 * nearby and intercity. onViewCreated reads flags from the view model (isShowMarketplace,
 * isShowIntercity, isOnline). TabsAdapter uses them for page count and page types, and setupTabs
 * uses them for tab labels, so they must be set before any rebuild. LiveData observers and Otto
 * @Subscribe handlers show or hide the three dot indicators, and setupTabs points the dot fields
 * at new views each time it runs. Pages are changed by direct setCurrentItem calls or by runnables
 * posted on the pager.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.google.android.material.tabs.TabLayout;
import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.ViewPager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TripsFragment extends BaseFragment<DispatchViewModel> {

    /**
     * Dot views inside the custom tab layouts. Every setupTabs call reassigns them to newly
     * inflated views, so any earlier reference points at the previous tab views.
     */
    public ImageView firstTabDot;
    public ImageView intercityTabDot;
    public ImageView nearbyTabDot;
    /**
     * isShowMarketplace and isShowIntercity decide which pages exist. isOnline comes from
     * isIntercityEnabled() and also gates the third page and the marketplace tooltip.
     */
    public boolean isShowIntercity;
    public boolean isShowMarketplace;
    public boolean isOnline;
    /**
     * Set from isRouteReady(); when true, it keeps the marketplace page from being shown.
     */
    public boolean isLimited;

    // The automatic switch to the nearby tab happens at most once per fragment instance
    public boolean allowAutoSwitch = true;

    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    @Inject
    public TripsFragment() {}

    /**
     * Rebuilds the whole tab set on each PlateSelectedEvent: a new adapter, new listeners and new
     * dot views. As part of the rebuild, setupTabs moves the pager back to page 0.
     */
    @Subscribe
    public final void onTripsRefreshEvent(PlateSelectedEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (getViewModel().getActiveTrip() != null) {
            final ActiveTrip activeTrip = getViewModel().getActiveTrip();
            if (activeTrip != null) {
                activeTrip.hashCode();
            }
        }
        setupTabs();
    }

    @Subscribe
    public final void onCountdownEvent(TripsLoadedEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // A count of zero or below hides the confirmed tab's dot. A positive count leaves the dot
        // unchanged, so this handler never shows it.
        if (event.getCount() <= 0) hideFirstDot();
    }

    /**
     * Posts a PageSelectRunnable on the pager to run after 1000 ms; the key is mapped to an index
     * only when it runs. The view must exist at call time, because the pager is used directly
     * here.
     */
    public final void scrollToPage(final String pageKey) {
        View view = getView();
        ((ViewPager) (view == null ? null : view.findViewById(ViewIds.pager))).postDelayed(
                new PageSelectRunnable(pageKey, this),
                1000L);
    }

    /**
     * Reads the page flags first, then wires observers and the filter button, and ends with
     * updateReviewBanner, which calls setupTabs. The pager's adapter therefore reads flags that
     * are already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        isLimited = getViewModel().isRouteReady();
        isOnline = getViewModel().isIntercityEnabled();
        if (getViewModel().getActiveTrip() != null) {
            final ActiveTrip activeTrip = getViewModel().getActiveTrip();
            if (activeTrip != null) {
                activeTrip.hashCode();
            }
        }
        isShowIntercity = getViewModel().isFilterActive();
        // Worked example: isInsurance() true and isRouteReady() false give isShowMarketplace true,
        // so a nearby page exists at index 1. If isRouteReady() is true, the marketplace page is
        // dropped whatever isInsurance() returns.
        isShowMarketplace = getViewModel().isInsurance() && !isLimited;

        // Observe data
        getViewModel().getBookingsState().observe(getViewLifecycleOwner(), new Observer<TripsResponse>() {
            @Override
            public final void onChanged(TripsResponse tripsResponse) {
                if (tripsResponse != null) {
                    // The auto-switch needs four things: both the intercity list and the
                    // reservation list are null or empty, the nearby page exists, and no switch
                    // has happened yet. A null response skips this check.
                    if ((tripsResponse.getIntercityTrip() == null || tripsResponse.getIntercityTrip().isEmpty()) &&
                            (tripsResponse.getBookReservation() == null || tripsResponse.getBookReservation().isEmpty()) &&
                            isShowMarketplace && allowAutoSwitch) {
                        // The move is posted to run after this callback returns. allowAutoSwitch
                        // is cleared straight after posting, so later emissions do not pull the
                        // pager back to index 1.
                        requireView().post(() -> new ScrollToSecondPage(TripsFragment.this).invoke());
                        allowAutoSwitch = false;
                    }
                }
                scrollToPage(null);
            }
        });

        // The intercity dot shows when checkScheduled or checkRequested is exactly true. A null
        // response, or flags that are null or false, hide it. The busy-state observer below writes
        // the same dot, so whichever emits last decides.
        getViewModel().getIntercityMainState().observe(getViewLifecycleOwner(), new Observer<ScheduleResponse>() {
            @Override
            public final void onChanged(ScheduleResponse scheduleResponse) {
                if (scheduleResponse != null && (Intrinsics.areEqual(scheduleResponse.getCheckScheduled(), true) ||
                        Intrinsics.areEqual(scheduleResponse.getCheckRequested(), true))) {
                    if (intercityTabDot != null) {
                        ViewUtils.show(intercityTabDot);
                    }
                } else {
                    if (intercityTabDot != null) {
                        ViewUtils.hide(intercityTabDot);
                    }
                }
            }
        });

        // Also drives the intercity dot: true shows it, while false or null hides it.
        getViewModel().getBusyState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {
                if (it != null && Intrinsics.areEqual(it, true)) {
                    if (intercityTabDot != null) {
                        ViewUtils.show(intercityTabDot);
                    }
                } else {
                    if (intercityTabDot != null) {
                        ViewUtils.hide(intercityTabDot);
                    }
                }
            }
        });

        // Only a true value tries to show the tooltip; showMarketplaceTooltip has further
        // conditions of its own.
        getViewModel().getRefreshState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {
                if (Intrinsics.areEqual(it, true)) showMarketplaceTooltip();
            }
        });

        // Every emission hides the nearby dot, whatever its value; onMarketplaceEvent may have
        // shown that dot.
        getViewModel().getBannerAgainState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {
                if (nearbyTabDot != null) {
                    ViewUtils.hide(nearbyTabDot);
                }
            }
        });

        // Recomputes the filter icon on each filter change; updateFilterIcon ignores a null
        // filter.
        getViewModel().getFilterState().observe(getViewLifecycleOwner(), new Observer<CurrentMarketFilter>() {
            @Override
            public final void onChanged(CurrentMarketFilter it) {
                updateFilterIcon(it);
            }
        });

        View btnFilter = getView() == null ? null : getView().findViewById(ViewIds.btn_filter);
        Intrinsics.checkNotNullExpressionValue(btnFilter, "btn_filter");
        // Tapping the filter button calls setGroupOne when intercity is enabled and opens the
        // status dialog otherwise. The null check above throws if the view or the button is
        // missing.
        ViewUtils.setOnClick(btnFilter, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view2) {
                Intrinsics.checkNotNullParameter(view2, "it");
                if (getViewModel().isIntercityEnabled()) {
                    getViewModel().setGroupOne();
                } else {
                    showStatusDialog();
                }
                return Unit.INSTANCE;
            }
        });

        // This is where the pager first gets its adapter, because updateReviewBanner starts with
        // setupTabs.
        updateReviewBanner();
        updateStatusText(getViewModel().getDriverQueueCount());
    }

    /**
     * The status-off label shows only when count is exactly 2 and intercity is enabled. Any other
     * count, including 0, hides it.
     */
    public final void updateStatusText(int count) {
        if (count == 2 && getViewModel().isIntercityEnabled()) {
            ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.tv_status_off));
        } else {
            ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.tv_status_off));
        }
    }

    /**
     * The icon switches to the "on" drawable if any one of three lists is non-empty. These are
     * zones whose isCurrentZone is exactly false, additional options whose enable is exactly true,
     * and services whose enable is exactly false. Null flags fall into none of them. Example: all
     * zones current, no extras enabled and all services enabled give the plain icon.
     */
    public final void updateFilterIcon(CurrentMarketFilter it) {
        if (it == null) return;

        List<ZoneResponse.Zone> filteredZones = new ArrayList<>();
        for (ZoneResponse.Zone zone : it.getZones()) {
            if (Intrinsics.areEqual(zone.isCurrentZone(), false)) {
                filteredZones.add(zone);
            }
        }
        boolean z = !filteredZones.isEmpty();

        List<ServiceOption> filteredAddl = new ArrayList<>();
        for (ServiceOption serviceOption : it.getArrayAddl()) {
            if (Intrinsics.areEqual(serviceOption.getEnable(), true)) {
                filteredAddl.add(serviceOption);
            }
        }
        boolean z2 = !filteredAddl.isEmpty();

        List<ServiceOption> filteredServices = new ArrayList<>();
        for (ServiceOption serviceOption : it.getArrayServices()) {
            if (Intrinsics.areEqual(serviceOption.getEnable(), false)) {
                filteredServices.add(serviceOption);
            }
        }
        boolean z3 = !filteredServices.isEmpty();

        if (z || z2 || z3) {
            ((ImageView) (getView() == null ? null : getView().findViewById(ViewIds.btn_filter))).setImageResource(R.drawable.ic_filter_market_on);
        } else {
            ((ImageView) (getView() == null ? null : getView().findViewById(ViewIds.btn_filter))).setImageResource(R.drawable.ic_filter_market);
        }
    }

    /** The main screen's state (MainViewModel's screen state: 4 and 6 cover the trips page). */
    private int getTabState() {
        // An unset value becomes 0, which matches none of the states checked in
        // showMarketplaceTooltip.
        Integer state = getViewModel().getScreenStateLiveData().getValue();
        return state == null ? 0 : state;
    }

    /** The queue state MainViewModel keeps. */
    private int getPendingState() {
        // An unset value becomes 0 here as well, so the queue-state check in
        // showMarketplaceTooltip does not fire.
        Integer state = getViewModel().getQueueStateData().getValue();
        return state == null ? 0 : state;
    }

    public final void showMarketplaceTooltip() {
        // The tooltip is skipped when the screen state is 4 or 6, or when the queue state is 4.
        if (getTabState() == 6 || getTabState() == 4 || getPendingState() == 4) return;

        TabLayout tabLayout = (com.google.android.material.tabs.TabLayout) (getView() == null ? null
                : getView().findViewById(ViewIds.tabLayout));
        // It also needs the nearby tab at index 1 to be selected and isOnline to be true. The view
        // must exist here, because tabLayout is used directly.
        if (tabLayout.getSelectedTabPosition() != 1 || !isOnline) return;

        // A new popup is built and shown, anchored on the filter button, on each call that passes
        // every check.
        if (getViewModel().isAutoCancelEnabled()) {
            TooltipPopup.Builder builder = new TooltipPopup.Builder(requireContext());
            builder.anchorView(getView() == null ? null : getView().findViewById(ViewIds.btn_filter));
            builder.text(getString(R.string.tooltip_marketplace_filter));
            builder.contentView(R.layout.tooltip);
            builder.gravity(80);
            builder.backgroundColor(Color.parseColor("#5891D8"));
            builder.transparentOverlay(true);
            builder.margin(0f);
            builder.showArrow(false);
            TooltipPopup toolTip = builder.build();
            toolTip.show();
        }
    }

    /**
     * Starts with setupTabs, so each banner refresh also rebuilds the pager and tabs. With
     * intercity disabled, a "completed" status shows the in-review text, formatted with 0 and
     * underlined. Any other status shows the complete-profile prompt, and tapping it calls
     * setPromoTrue. With intercity enabled, the label is hidden.
     */
    public final void updateReviewBanner() {
        setupTabs();

        if (!getViewModel().isIntercityEnabled()) {
            if (Intrinsics.areEqual(getViewModel().getStatusText(), "completed")) {
                ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tvUnderReview)))
                        .setText(StringHelper.format(getString(R.string.account_in_review), 0));
                ViewUtils.underline(getView() == null ? null : getView().findViewById(ViewIds.tvUnderReview));
            } else {
                ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tvUnderReview)))
                        .setText(getString(R.string.tap_to_completed_profile));
                View tvUnderReview = getView() == null ? null : getView().findViewById(ViewIds.tvUnderReview);
                Intrinsics.checkNotNullExpressionValue(tvUnderReview, "tvUnderReview");
                ViewUtils.setOnClick(tvUnderReview, new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View view) {
                        Intrinsics.checkNotNullParameter(view, "it");
                        getViewModel().setPromoTrue();
                        return Unit.INSTANCE;
                    }
                });
            }
            ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.tvUnderReview));
        } else {
            ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.tvUnderReview));
        }
    }

    /**
     * Each call makes a new adapter, replaces the pager's adapter, and replaces the tab-selected
     * listener and the page-change listener added by the previous call.
     */
    @SuppressLint("InflateParams")
    public final void setupTabs() {
        // Each call uses a new adapter over the child fragment manager; its getCount reads the
        // flags every time it is asked. setupWithViewPager then builds tabs from the adapter's
        // titles, so the custom tab views below have to be applied after it.
        final FragmentManager supportFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "childFragmentManager");
        final TabsAdapter adapter = new TabsAdapter(supportFragmentManager);
        com.mivitra.lib.ui.ViewPager viewPager =
                (com.mivitra.lib.ui.ViewPager) (getView() == null ? null
                        : getView().findViewById(ViewIds.pager));

        Intrinsics.checkNotNull(viewPager);
        // A limit of 3 offscreen pages covers every neighbour when there are at most three pages,
        // so paging keeps all of them alive.
        viewPager.setOffscreenPageLimit(3);

        ((com.mivitra.lib.ui.ViewPager) (getView() == null ? null
                : getView().findViewById(ViewIds.pager))).setAdapter(adapter);
        ((com.mivitra.lib.ui.ViewPager) (getView() == null ? null
                : getView().findViewById(ViewIds.pager))).setAllowSwipe(false);

        ((com.google.android.material.tabs.TabLayout) (getView() == null ? null
                : getView().findViewById(ViewIds.tabLayout))).setupWithViewPager((com.mivitra.lib.ui.ViewPager)
                (getView() == null ? null : getView().findViewById(ViewIds.pager)));

        // The previous listener is removed before a new one is added, so repeated rebuilds leave
        // only one tab-selected listener from this method.
        if (tabSelectedListener != null) {
            ((com.google.android.material.tabs.TabLayout) (getView() == null ? null
                    : getView().findViewById(ViewIds.tabLayout))).removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
                // The filter button is toggled only while the nearby page exists: index 1 shows it
                // and other tabs hide it. Without marketplace, the button keeps whatever
                // visibility it had.
                if (isShowMarketplace) {
                    if (tab.getPosition() == 1) {
                        ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.btn_filter));
                    } else {
                        ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.btn_filter));
                    }
                }
                // Selecting a page whose fragment is a NearbyTripsFragment asks it for an initial
                // location; other page types get no call here.
                final Fragment fragment = adapter.getFragment(tab.getPosition());
                if (fragment instanceof NearbyTripsFragment) {
                    ((NearbyTripsFragment) fragment).requestInitialLocation();
                } else if (fragment instanceof IntercityFragment) {
                    // nothing to do for the intercity tab
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
            }
        };
        ((com.google.android.material.tabs.TabLayout) (getView() == null ? null
                : getView().findViewById(ViewIds.tabLayout))).addOnTabSelectedListener(tabSelectedListener);

        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // This listener keeps the tab indicator in step with the pager. Afterwards each rebuild
        // moves the pager back to index 0, the confirmed page.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(
                (com.google.android.material.tabs.TabLayout) (getView() == null ? null
                        : getView().findViewById(ViewIds.tabLayout))
        );
        viewPager.addOnPageChangeListener(pageChangeListener);

        ((com.mivitra.lib.ui.ViewPager) (getView() == null ? null : getView().findViewById(ViewIds.pager))).setCurrentItem(0);

        // Three separate custom tab views are inflated without a parent. The dot fields are
        // pointed at these new views, which is why the observers always act on the current tabs.
        final View firstTabView = getLayoutInflater().inflate(R.layout.tablayout_custom, null);
        final View nearbyTabView = getLayoutInflater().inflate(R.layout.tablayout_custom, null);
        final View intercityTabView = getLayoutInflater().inflate(R.layout.tablayout_custom, null);

        final TextView firstTitle = firstTabView.findViewById(R.id.tvTitle);
        final TextView nearbyTitle = nearbyTabView.findViewById(R.id.tvTitle);
        final TextView intercityTitle = intercityTabView.findViewById(R.id.tvTitle);
        intercityTabDot = intercityTabView.findViewById(R.id.imvDot);
        nearbyTabDot = nearbyTabView.findViewById(R.id.imvDot);
        firstTabDot = firstTabView.findViewById(R.id.imvDot);

        // Custom views are applied only when there are two or more pages; with a single page the
        // tab strip is hidden below.
        if (adapter.getCount() > 1) {
            String intercityName = getViewModel().getNameByKeyName("intercity");
            if (intercityName == null) {
                intercityName = getString(R.string.book_intercity);
            }

            TabLayout.Tab tab1 = ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.tabLayout))).getTabAt(0);
            firstTitle.setText(getString(R.string.trips_confirmed));
            int stopTime = getViewModel().getStopTime();
            if (tab1 != null) {
                tab1.setCustomView(firstTabView);
            }
            // The confirmed tab's dot is shown at build time when getStopTime() is positive;
            // otherwise this code leaves it alone.
            if (stopTime > 0) {
                if (firstTabDot != null) {
                    ViewUtils.show(firstTabDot);
                }
            }

            // Index 1 gets the nearby view when the marketplace page exists, or else the intercity
            // view when isShowIntercity is set.
            if (isShowMarketplace) {
                TabLayout.Tab tab2 = ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.tabLayout))).getTabAt(1);
                nearbyTitle.setText(getString(R.string.trips_nearby));
                if (tab2 != null) {
                    tab2.setCustomView(nearbyTabView);
                }
            } else if (isShowIntercity) {
                TabLayout.Tab tab2 = ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.tabLayout))).getTabAt(1);
                intercityTitle.setText(intercityName);
                if (tab2 != null) {
                    tab2.setCustomView(intercityTabView);
                }
            }

            // getTabAt returns null past the last tab. With two pages, for example marketplace on
            // and intercity off, tab3 is null and nothing is set here.
            TabLayout.Tab tab3 = ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.tabLayout))).getTabAt(2);
            intercityTitle.setText(intercityName);
            if (tab3 != null) {
                tab3.setCustomView(intercityTabView);
            }
        }

        // One page (no marketplace, and intercity not both shown and online) hides the tab strip
        // completely.
        if (adapter.getCount() == 1) {
            ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.tabLayout));
        } else {
            ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.tabLayout));
        }
    }

    @Subscribe
    public final void onMarketplaceEvent(MarketEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        final Book booking = event.getBooking();

        // A booking not flagged as marketplace just moves the pager to index 1 and skips the
        // filter matching below.
        if (!booking.getMarketplace()) {
            ((com.mivitra.lib.ui.ViewPager) (getView() == null ? null
                    : getView().findViewById(ViewIds.pager))).setCurrentItem(1);
            return;
        }

        // For marketplace bookings, the nearby dot shows only if three checks pass. The pickup
        // zone id must be in getZones(). The payment type must be among the enabled additional
        // options' texts, or no additional option is enabled. The job type must be among the
        // enabled services' texts.
        List<String> zones = getViewModel().getZones();
        final List<ServiceOption> allAddl = getViewModel().getServices();
        // Builds an anonymous ArrayList subclass holding only the options whose enable is exactly
        // true; a null source list stays null.
        List<ServiceOption> addl = allAddl == null ? null
                : new ArrayList<ServiceOption>() {{
                    for (ServiceOption element : allAddl) {
                        if (Intrinsics.areEqual(element.getEnable(), true)) {
                            add(element);
                        }
                    }
                }};
        final List<ServiceOption> allServices = getViewModel().getServicesList();
        List<ServiceOption> service = allServices == null ? null
                : new ArrayList<ServiceOption>() {{
                    for (ServiceOption element : allServices) {
                        if (Intrinsics.areEqual(element.getEnable(), true)) {
                            add(element);
                        }
                    }
                }};

        boolean isOK = true;
        // A null or empty zone list fails the whole check, so no dot can come from this event.
        if (zones == null || zones.isEmpty()) {
            isOK = false;
        }

        if (isOK) {
            boolean isOKZone = false;
            for (String station : zones) {
                if (Intrinsics.areEqual(station, booking.getPickup() == null ? null
                        : booking.getPickup().getZoneId())) {
                    isOKZone = true;
                    break;
                }
            }

            // Cash on delivery is checked first, so a booking flagged for both payment types
            // counts as cashOnDelivery.
            String paymentType = "";
            if (Intrinsics.areEqual(booking.getDeliveryInfo() == null ? null
                    : booking.getDeliveryInfo().getCashOnDelivery(), true)) {
                paymentType = "cashOnDelivery";
            } else if (Intrinsics.areEqual(booking.getDeliveryInfo() == null ? null
                    : booking.getDeliveryInfo().getCashOnPickUp(), true)) {
                paymentType = "cashOnPickUp";
            }

            // Example: if "cashOnDelivery" is the only enabled extra, a cash-on-pickup booking
            // fails this check. With no enabled extras, any payment type passes.
            boolean isOKAddl = false;
            if (addl != null && !addl.isEmpty()) {
                List<String> addlServices = new ArrayList<>();
                for (ServiceOption svc : addl) {
                    addlServices.add(svc.getText());
                }
                if (addlServices.contains(paymentType)) {
                    isOKAddl = true;
                }
            } else {
                isOKAddl = true;
            }

            // Unlike the extras, a null service list fails this check. An empty list fails too,
            // since it contains no job type.
            boolean isOKService = false;
            if (service != null) {
                List<String> serviceNames = new ArrayList<>();
                for (ServiceOption svc : service) {
                    serviceNames.add(svc.getText());
                }
                if (serviceNames.contains(booking.getJobType())) {
                    isOKService = true;
                }
            }

            // A booking that fails leaves the dot as it was; it is not hidden here.
            if (isOKZone && isOKAddl && isOKService) {
                if (nearbyTabDot != null) {
                    ViewUtils.show(nearbyTabDot);
                }
            }
        }
    }

    /**
     * The null checks cover calls made before setupTabs has inflated the tab views.
     */
    public final void hideFirstDot() {
        if (firstTabDot != null) ViewUtils.hide(firstTabDot);
    }

    public final void showFirstDot() {
        if (firstTabDot != null) ViewUtils.show(firstTabDot);
    }

    public final void showStatusDialog() {
        DetailsDialogFragment detailsDialogFragment = new DetailsDialogFragment();
        detailsDialogFragment.setStatus(getViewModel().getStatusText());
        detailsDialogFragment.setAuthToken(getViewModel().getAuthToken());
        // The callback calls setPromoTrue only when it receives 1, and it returns true in every
        // case.
        detailsDialogFragment.setCallback(new Function1<Integer, Boolean>() {
            @Override
            public Boolean invoke(Integer it) {
                if (it == 1) getViewModel().setPromoTrue();
                return true;
            }
        });
        detailsDialogFragment.show(getChildFragmentManager(), "");
    }

    /**
     * Index 0 is the ChecklistTripsFragment page, whatever the flags.
     */
    public final void showConfirmedPage() {
        ((com.mivitra.lib.ui.ViewPager) (getView() == null ? null
                : getView().findViewById(ViewIds.pager))).setCurrentItem(0);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.trips_frag;
    }

    /**
     * Reads the enclosing fragment's flags each time it is asked, so its answers follow the flags'
     * current values.
     */
    public final class TabsAdapter extends BasePagerAdapter<Fragment> {
        public TabsAdapter(FragmentManager mFragmentManager) {
            super(mFragmentManager);
            Intrinsics.checkNotNullParameter(mFragmentManager, "mFragmentManager");
        }

        @Override
        public Fragment createFragment(int position) {
            // The default is used only at index 1. It is NearbyTripsFragment when marketplace is
            // shown, IntercityFragment when intercity is shown and online, and NearbyTripsFragment
            // otherwise. Index 0 and every index from 2 up are replaced below.
            Fragment fragment = isShowMarketplace ? new NearbyTripsFragment() :
                    isShowIntercity && isOnline ? new IntercityFragment() : new NearbyTripsFragment();
            switch (position) {
                case 0:
                    fragment = new ChecklistTripsFragment();
                    break;
                case 1:
                    break;
                default:
                    fragment = new IntercityFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Worked example: marketplace on, intercity on and offline gives 2; all three true
            // gives 3; all false gives 1.
            int count = isShowMarketplace ? 2 : 1;
            return isShowIntercity && isOnline ? count + 1 : count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The intercity title falls back to the book_intercity string when the view model has
            // no name for the key "intercity", matching the labels used in setupTabs.
            String intercityName = getViewModel().getNameByKeyName("intercity");
            if (intercityName == null) {
                intercityName = getString(R.string.book_intercity);
            }

            String middleTab;
            if (isShowMarketplace) {
                middleTab = getString(R.string.trips_nearby);
            } else if (isShowIntercity) {
                middleTab = intercityName;
            } else {
                middleTab = "";
            }

            switch (position) {
                case 0:
                    return getString(R.string.trips_confirmed);
                case 1:
                    return middleTab;
                case 2:
                    return intercityName;
                default:
                    return "";
            }
        }
    }
}
