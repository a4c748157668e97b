/*
 * Shows a paged RecyclerView of bookings and intercity trips, with swipe refresh and empty-state
 * views. Requests go through loadTrips to the presenter's getBooking. Replies arrive on the
 * bookings LiveData and pass to showBookings, which merges reservations and intercity trips and
 * hands them to the adapter. Adapter callbacks send taps to detail screens and send cancel
 * requests through confirmation dialogs. pendingBook links a cancel request to its later removal
 * by cancelTrip's reply or a book status event. Otto bus events trigger reloads or in-place
 * updates, and updateEmptyState switches the empty views after each change.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvalix.driver.ui.delivery.DeliveryActivity;
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity;
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity;
import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import kotlin.Pair;
import kotlin.Unit;

public final class ChecklistTripsFragment extends BaseFragment<MainViewModel> {

    /**
     * Fixed at 20; with the current page it gives the first and last index asked for.
     */
    public final int pageSize;
    /**
     * Page number used by loadTrips; the swipe-refresh listener resets it to 0, which requests
     * indexes 0 through 20.
     */
    public int page;
    /**
     * Computed once in onViewCreated; when marketplace is enabled, it decides whether the empty
     * state shows the image or replaces the text.
     */
    public boolean hasActiveTrip;
    public boolean refreshing;
    /**
     * Created in setupRecyclerView; every other method dereferences it, so setupRecyclerView must
     * run before any load, reply or event handling.
     */
    public TripListAdapter adapter;

    /**
     * The Trip or Book the user last chose to cancel; cancelTrip's reply and book status events 2
     * and 4 remove this exact object from the adapter.
     */
    public Object pendingBook;

    @Inject
    public ChecklistTripsFragment() {
        this.pageSize = 20;
    }

    public final TripListAdapter getAdapter() {
        return adapter;
    }

    public final void setAdapter(TripListAdapter tripListAdapter) {
        this.adapter = tripListAdapter;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.my_trips_frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return, then restarts the adapter's auto-refresh, which onPause
        // stops again so it runs only between these two callbacks.
        getAdapter().notifyDataSetChanged();
        getAdapter().startAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        getAdapter().stopAutoRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainViewModel presenter = getPresenter();
        VehicleInfo trip = presenter.getVehicleInfo();
        // Counts as active only when vehicle info exists and its hashCode is nonzero.
        hasActiveTrip = trip != null && trip.hashCode() != 0;

        MainViewModel presenter2 = getPresenter();
        LiveData<TripsResponse> bookingsState = presenter2.getBookingsStateCurrent();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Every bookings reply is routed into showBookings for as long as the view lives.
        bookingsState.observe(viewLifecycleOwner, response -> showBookings(response));

        // The adapter must exist before loadInitialTrips requests data, since showBookings writes
        // into it.
        setupRecyclerView();
        loadInitialTrips();
    }

    public final void loadInitialTrips() {
        loadTrips(false);
    }

    public final void setupRecyclerView() {
        final MainViewModel presenter = getPresenter();
        // The first callback handles taps and the second handles cancel requests; each receives
        // the item paired with a flag that chooses the Trip or Book path.
        TripListAdapter listAdapter = new TripListAdapter(presenter, (it) -> {
            onItemClick(it);
            return Unit.INSTANCE;
        }, (it) -> {
            onCancelResult(it);
            return Unit.INSTANCE;
        });
        setAdapter(listAdapter);
        // Stable ids let RecyclerView keep row identity across the many notifyDataSetChanged calls
        // in this class.
        getAdapter().setHasStableIds(true);

        ((RecyclerView) (getView() == null ? null : getView().findViewById(ViewIds.rvMyTrips))).setAdapter(getAdapter());
        ((RecyclerView) (getView() == null ? null : getView().findViewById(ViewIds.rvMyTrips)))
                .setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));

        TripListAdapter tripAdapter = getAdapter();
        // Built on the adapter so headers come from its items; ScheduleChangeObserver invalidates
        // them whenever the data changes.
        StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration(tripAdapter);

        ((RecyclerView) (getView() == null ? null : getView().findViewById(ViewIds.rvMyTrips))).addItemDecoration(stickyHeaderDecoration);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        Context context = requireActivity();
        Drawable selectableItemBackground = ViewUtils.getDrawable(context, R.drawable.line_divider_8);
        dividerDecoration.setDrawable(selectableItemBackground);

        ((RecyclerView) (getView() == null ? null : getView().findViewById(ViewIds.rvMyTrips))).addItemDecoration(dividerDecoration);

        // Makes ScheduleChangeObserver.onChanged run on every notifyDataSetChanged, keeping
        // headers and the selected position in step with the list.
        getAdapter().registerAdapterDataObserver(new ScheduleChangeObserver(stickyHeaderDecoration, this));

        ((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout)))
                .setOnRefreshListener(() -> {
                    // Restarts paging at the first page, so the reload fetches indexes 0 to 20.
                    page = 0;
                    refreshing = true;
                    ((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout)))
                            .setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

                    // The spinner is already showing during a swipe, so showBookings drops the old
                    // rows before the new ones are added.
                    loadTrips(true);
                });
    }

    public final void loadTrips(boolean z) {
        MainViewModel presenter = getPresenter();
        // With pageSize 20, page 0 asks for 0 and 20 and page 2 asks for 40 and 60; the flag goes
        // through unchanged as getBooking's third argument.
        presenter.getBooking(page * pageSize, (page + 1) * pageSize, z);
    }

    public final void showBookings(TripsResponse tripsResponse) {
        View tvNoMyTrips;
        // The spinner doubles as a replace signal: a reload started by a swipe or an event sets
        // it, so the old rows are dropped here. It must be read before it is switched off below.
        if (((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout))).isRefreshing()) {
            getAdapter().clear();
        }

        ((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout))).setRefreshing(false);

        // the list is shown when either reservations or intercity trips are present
        boolean hasTrips = false;
        // A null reply is treated like one with no items.
        if (tripsResponse != null) {
            Collection reservations = tripsResponse.getBookReservation();
            if (reservations != null && !reservations.isEmpty()) {
                hasTrips = true;
            } else {
                Collection intercityTrips = tripsResponse.getIntercityTrip();
                hasTrips = intercityTrips != null && !intercityTrips.isEmpty();
            }
        }

        if (!hasTrips) {
            tvNoMyTrips = getView() == null ? null : getView().findViewById(ViewIds.tvNoMyTrips);
            ViewUtils.show(tvNoMyTrips);
            View imvNoConfirmed = getView() == null ? null : getView().findViewById(ViewIds.imvNoConfirmed);
            ViewUtils.show(imvNoConfirmed);
            MainViewModel presenter = getPresenter();
            // With marketplace on and an active trip, the existing text stays; otherwise it is
            // replaced with the no-trip message.
            if (!presenter.isMarketplaceEnabled() || !hasActiveTrip) {
                ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tvNoMyTrips))).setText(getString(R.string.no_trip_was_found));
            }
            // Posts a count of 0 so bus listeners learn the list is empty; the adapter keeps its
            // rows unless the spinner check above cleared them.
            getBus().post(new TripsLoadedEvent(0));
            return;
        }
        tvNoMyTrips = getView() == null ? null : getView().findViewById(ViewIds.tvNoMyTrips);
        ViewUtils.hide(tvNoMyTrips);
        View imvNoConfirmed = getView() == null ? null : getView().findViewById(ViewIds.imvNoConfirmed);
        ViewUtils.hide(imvNoConfirmed);

        // Reservations are added first and intercity trips after, so bookings always come before
        // trips in the adapter.
        List list = new ArrayList();
        Collection bookReservation = tripsResponse.getBookReservation();
        if (!(bookReservation == null || bookReservation.isEmpty())) {
            List<Book> bookReservation2 = tripsResponse.getBookReservation();
            list.addAll(bookReservation2);
        }
        Collection intercityTrip = tripsResponse.getIntercityTrip();
        if (!(intercityTrip == null || intercityTrip.isEmpty())) {
            List<Trip> intercityTrip2 = tripsResponse.getIntercityTrip();
            list.addAll(intercityTrip2);
        }
        updateList(list);
    }

    public final void updateList(List<?> trips) {
        View rvMyTrips;
        // An empty list leaves the adapter and the list's visibility untouched; showBookings calls
        // this only after finding items.
        if (trips.isEmpty()) {
            return;
        }
        View view = getView();
        rvMyTrips = view == null ? null : view.findViewById(ViewIds.rvMyTrips);
        ViewUtils.show(rvMyTrips);
        // Clearing before adding makes a reply replace the previous rows instead of appending to
        // them.
        getAdapter().clear();
        getAdapter().addAll(trips);
        getAdapter().notifyDataSetChanged();
    }

    public final void onCancelResult(final Pair<?, Boolean> result) {
        getAdapter().notifyDataSetChanged();
        // True marks an intercity trip, which is confirmed by the dialog here; false marks a
        // booking, which confirmCancelBooking confirms.
        if (result.getSecond()) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ViewUtils.showDialog(activity, R.string.confirm_cancel_trip, new ConfirmDialogConfig(0, Integer.valueOf(R.string.keep_trip), null, null, Integer.valueOf(R.string.cancel_this_trip), null, null, null, false, 493, null), () -> {
                // Only a Trip can be cancelled on this path; any other item is ignored after
                // confirmation.
                if (result.getFirst() instanceof Trip) {
                    String tripId = ((Trip) result.getFirst()).getTripId();
                    cancelTrip(tripId);
                    // Set right after the call; cancelTrip's observer reads it when the reply
                    // arrives to know which row to remove.
                    pendingBook = result.getFirst();
                }
                return Unit.INSTANCE;
            });
            return;
        }
        if (result.getFirst() instanceof Book) {
            // Stored before the prompt, so status events 2 and 4 can later remove this booking.
            pendingBook = result.getFirst();
            String bookId = ((Book) result.getFirst()).getBookId();
            confirmCancelBooking(bookId);
        }
    }

    public final void cancelTrip(String tripId) {
        MainViewModel presenter = getPresenter();
        FlowLiveDataConversions.asLiveData(CancelTripIntercityFlowKt.cancelTripIntercity(presenter, tripId)).observe(getViewLifecycleOwner(), response -> {
            Integer code = response.getCode();
            // Code 1 with a pending item means the cancel went through: the row is removed, other
            // listeners are told, and the empty state is rechecked.
            if (code != null && code == 1) {
                if (pendingBook != null) {
                    BookAdapter bookAdapter = getAdapter();
                    Object pendingBook2 = pendingBook;
                    bookAdapter.removeBook(pendingBook2);
                    getAdapter().notifyDataSetChanged();
                    getBus().post(new OfferAcceptedEvent());
                    updateEmptyState();
                    return;
                }
            }
            // Only code 0 shows the overtime error; null, any other code, or code 1 with nothing
            // pending end silently.
            if (code == null || code != 0) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ViewUtils.showMessage(activity, R.string.error_cancel_trip_overtime, 0, false, null);
        });
    }

    public final void onItemClick(Pair<?, Boolean> result) {
        // True routes to intercity trips and false to bookings, the same flag meaning as in
        // onCancelResult.
        if (result.getSecond()) {
            Object first = result.getFirst();
            if (first instanceof Trip) {
                Trip trip = (Trip) first;
                Collection bookings = trip.getBookings();
                // A trip opens its schedule detail only when it has bookings; a trip without them,
                // or a non-Trip item, gets a toast instead.
                if (!(bookings == null || bookings.isEmpty())) {
                    ScheduleDetailActivity.Companion companion = ScheduleDetailActivity.Companion;
                    FragmentActivity requireActivity = requireActivity();
                    String tripId = trip.getTripId();
                    startActivity(companion.createIntent(requireActivity, tripId, 1));
                    return;
                }
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ViewUtils.showToast(activity, R.string.no_booking_assigned_trip, true);
            return;
        }
        Object first2 = result.getFirst();
        if (first2 instanceof Book) {
            Book book = (Book) first2;
            // Deliveries open DeliveryActivity with the whole Book; other bookings open
            // TripDetailActivity by id, for a result with request code 103. Non-Book items do
            // nothing.
            if (book.isDelivery()) {
                DeliveryActivity.Companion companion = DeliveryActivity.Companion;
                FragmentActivity requireActivity = requireActivity();
                startActivity(companion.createIntent(requireActivity, book));
                return;
            }
            TripDetailActivity.Companion companion = TripDetailActivity.Companion;
            Context context = requireContext();
            startActivityForResult(companion.createIntent(context, book.getBookId()), 103);
        }
    }

    public final void confirmCancelBooking(final String str) {
        final Book book;
        MainViewModel presenter = getPresenter();
        // With no presenter or no booking for this id there is nothing to confirm, so no dialog is
        // shown.
        if (presenter == null) {
            book = null;
        } else {
            book = presenter.getBookById(str);
        }
        if (book == null) {
            return;
        }

        // Delivery jobs get their own prompt and always send action value 1, whatever their
        // pricing type.
        if (book.isDelivery()) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            String string = getString(R.string.confirm_cancel_job);

            ViewUtils.showAlert(activity, string, null, null, () -> {
                MainViewModel cancelPresenter = getPresenter();
                cancelPresenter.sendBookingAction(str, 1);
                return Unit.INSTANCE;
            });
            return;
        }

        String message;
        // The alternate message is used only when there is no pickup time, the pricing type is not
        // 1, and cancelWOD is on.
        if (book.getPickUpTime() != null) {
            message = getString(R.string.confirm_cancel_booking);
        } else if (book.getPricingType() != 1) {
            MainViewModel currentPresenter = getPresenter();
            if (currentPresenter.getCancelWOD()) {
                message = getString(R.string.confirm_cancel_booking_wod);
            } else {
                message = getString(R.string.confirm_cancel_booking);
            }
        } else {
            message = getString(R.string.confirm_cancel_booking);
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewUtils.showAlert(activity, message, null, null, () -> {
            MainViewModel cancelPresenter = getPresenter();
            // Non-delivery bookings send their pricing type as the action value, so a pricing type
            // 2 booking sends 2.
            cancelPresenter.sendBookingAction(str, book.getPricingType());
            return Unit.INSTANCE;
        });
    }

    @Subscribe
    public final void onTripAddedEvent(TripAddedEvent model) {
        ((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout))).setRefreshing(true);
        // Add and remove events show the spinner first, so showBookings replaces the whole list;
        // they pass true to getBooking.
        loadTrips(true);
    }

    @Subscribe
    public final void onTripRemovedEvent(TripRemovedEvent model) {
        ((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout))).setRefreshing(true);
        loadTrips(true);
    }

    @Subscribe
    public final void onReloadEvent(ReloadEvent event) {
        ((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout))).setRefreshing(true);
        // Like the add and remove handlers, this shows the spinner and replaces the rows, but
        // passes false to getBooking.
        loadTrips(false);
    }

    @Subscribe
    public final void onRefreshEvent(RefreshEvent model) {
        ((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout))).setRefreshing(true);
        loadTrips(false);
    }

    @Subscribe
    public final void onIntercityTripEvent(Trip model) {
        // No spinner is set, so showBookings does not clear first; updateList still replaces the
        // rows if the reply has items. The empty views are hidden before the reply arrives.
        loadTrips(true);
        View tvNoMyTrips = getView() == null ? null : getView().findViewById(ViewIds.tvNoMyTrips);
        ViewUtils.hide(tvNoMyTrips);
        ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.imvNoConfirmed));
    }

    @Subscribe
    public final void onBookStatusEvent(BookStatusEvent event) {
        // Status 2 removes the pending item after the customer-cancel message closes, 3 offers the
        // help centre, and 4 removes the pending item at once.
        switch (event.getStatus()) {
            case 2:
                FragmentActivity activity = getActivity();

                if (activity == null) {
                    break;
                }

                ViewUtils.showMessage(activity, R.string.book_canceled_by_customer, 0, false, () -> {
                    // This runs only when the message closes, later than the updateEmptyState
                    // after the switch, so the empty state is checked again here.
                    if (pendingBook != null) {
                        BookAdapter bookAdapter = getAdapter();
                        Object pendingBook2 = pendingBook;
                        bookAdapter.removeBook(pendingBook2);
                        getAdapter().notifyDataSetChanged();
                        updateEmptyState();
                    }

                    return Unit.INSTANCE;
                });
                break;
            case 3:
                hideLoading();

                FragmentActivity activity1 = getActivity();

                if (activity1 == null) {
                    break;
                }

                ViewUtils.showDialog(activity1, R.string.book_canceled_overtime, new ConfirmDialogConfig(0, Integer.valueOf(R.string.continue_ride), null, null, Integer.valueOf(R.string.call), null, null, null, false, 493, null), () -> {
                    showHelpCentre();

                    return Unit.INSTANCE;
                });

                break;
            case 4:
                hideLoading();

                if (pendingBook != null) {
                    BookAdapter bookAdapter = getAdapter();
                    Object pendingBook2 = pendingBook;
                    bookAdapter.removeBook(pendingBook2);
                    getAdapter().notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
        // Runs for every status, including when no activity was available.
        updateEmptyState();
    }

    @Subscribe
    public final void onBookUpdateEvent(BookEvent event) {
        final Book book = event.getBook();
        // Statuses -2, -1 and 4 trigger a full reload, 1 and 3 patch the one booking in place, and
        // 2 handles a newly selected booking.
        switch (book.getUpdateStatus()) {
            case -2:
            case -1:
            case 4:
                hideLoading();
                ((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout))).setRefreshing(true);
                loadTrips(true);
                updateEmptyState();
                break;
            case 1:
            case 3:
                hideLoading();
                getAdapter().updateItem(book);
                getAdapter().notifyDataSetChanged();
                updateEmptyState();
                break;
            case 2:
                // Payment types 13 and 20 get an extra info toast; comparing with Integer.equals
                // also returns false for a null payment type.
                if (Integer.valueOf(13).equals(book.getPaymentType()) || Integer.valueOf(20).equals(book.getPaymentType())) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ViewUtils.showInfoToast(activity, R.string.wallet_job_selected, true);
                    }
                }

                if (book.isAssignedJob()) {
                    // Removing before adding keeps the booking from appearing twice when it was
                    // already listed.
                    getAdapter().removeBook(book);
                    getAdapter().addItem(book);
                    getAdapter().notifyDataSetChanged();
                    updateEmptyState();
                } else {
                    ((SwipeRefreshLayout) (getView() == null ? null : getView().findViewById(ViewIds.swipeRefreshLayout))).setRefreshing(true);
                    loadTrips(true);
                    updateEmptyState();
                }
                break;
            default:
                // Other statuses change nothing but still recheck the empty state.
                updateEmptyState();
                break;
        }
    }

    public final void updateEmptyState() {
        // Decides from the adapter's own books, not the last reply, so local removals are
        // reflected.
        if (!getAdapter().isEmptyBooks()) {
            ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.tvNoMyTrips));
            ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.imvNoConfirmed));
        } else {
            ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.tvNoMyTrips));
            MainViewModel presenter = getPresenter();
            // With marketplace on and an active trip, the image appears beside the text; otherwise
            // the text is replaced with the no-trip message and the image is left as it was.
            if (presenter.isMarketplaceEnabled() && hasActiveTrip) {
                ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.imvNoConfirmed));
            } else {
                ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tvNoMyTrips))).setText(getString(R.string.no_trip_was_found));
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    public final void showHelpCentre() {
        MainViewModel presenter = getPresenter();
        // Fetched before the branch because both branches use it.
        String driverName = presenter.getDriverName();
        MainViewModel presenter2 = getPresenter();

        // With airport on, the help centre is contacted in the app with the app version and the
        // driver name. Otherwise the getDriverName value is dialled by phone.
        if (presenter2.isAirportOn()) {
            MainViewModel presenter3 = getPresenter();
            String appVersion = presenter3.getAppVersion();
            String string = getString(R.string.help_centre);
            MainViewModel presenter4 = getPresenter();
            FragmentCallActionsKt.openWebPage(this, appVersion, driverName, string, presenter4.isSurgeEnabled(), null, true);
        } else {
            FragmentCallActionsKt.callPhone(this, driverName);
        }
    }

    /**
     * Listens for adapter data changes; the header decoration and the fragment are captured when
     * setupRecyclerView registers it.
     */
    public final class ScheduleChangeObserver extends RecyclerView.AdapterDataObserver {
        public final StickyHeaderDecoration stickyHeader;
        public final ChecklistTripsFragment fragment;

        public ScheduleChangeObserver(StickyHeaderDecoration stickyHeader, ChecklistTripsFragment fragment) {
            this.stickyHeader = stickyHeader;
            this.fragment = fragment;
        }

        @Override
        public void onChanged() {
            // Header positions depend on the items, so cached headers are dropped before anything
            // else.
            stickyHeader.invalidateHeaders();

            // every item starting no more than five minutes ago is passed on by its position
            String pickupTime = null;
            int index = 0;
            for (Object item : fragment.getAdapter().getItems()) {
                if (item instanceof Trip) {
                    pickupTime = ((Trip) item).getStartTime();
                } else if (item instanceof Book) {
                    pickupTime = ((Book) item).getPickUpTime();
                }

                // An item without a time is skipped without parsing.
                final boolean isEmpty =
                        pickupTime == null ||
                                pickupTime.length() == 0;

                // -300000 ms is five minutes. A pickup three minutes ago gives about -180000 and
                // is selected, one ten minutes ago gives -600000 and is skipped, and future times
                // are always selected. setSelectedPosition is called once for each match, in list
                // order.
                if (!isEmpty && DateFormatter.INSTANCE.parseDate(pickupTime).getTime() - System.currentTimeMillis() > -300000L) {
                    fragment.getAdapter().setSelectedPosition(index);
                }
                index++;
            }
        }
    }
}
