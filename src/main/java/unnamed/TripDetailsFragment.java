/*
 * Shows one trip in a two-page pager (pick-up and drop-off) and, on demand, a map with the route
 * and numbered stop markers. onViewCreated asks ScheduleDetailViewModel for the trip and observes
 * its LiveData. The trip observer stores booking and calls bindBooking, which fills the summary,
 * builds the pager and links the radio group to page and route. Route results are cached per side
 * in pickupRoute or dropOffRoute, so switching sides redraws without a new request. The bottom
 * button starts or accepts the trip depending on callMode, and results or ApiError codes become
 * navigation, bus events or toasts.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.facemask.FaceMaskActivity;
import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.ViewPager;
import com.mivitra.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The base class is parameterised by ScheduleDetailViewModel, the type getPresenter returns here.
 */
public final class TripDetailsFragment extends BaseFragment<ScheduleDetailViewModel> {
    /**
     * Set by the trip-detail observer and null until the first non-null trip arrives. acceptTrip
     * and startTrip ignore calls made before then.
     */
    public Trip booking;
    /**
     * Set true through MapLoadedCallback. Once it is true, centerOnLocation no longer requests a
     * location or initialises the map.
     */
    public boolean mapReady;
    /**
     * Route cache for the pick-up side, filled by the route-result observer while the pick-up
     * button is checked. showRoute draws a cached route instead of asking displayRoute again.
     */
    public DirectionRoute pickupRoute;
    /**
     * Drop-off counterpart, filled when a route result arrives while the drop-off button is
     * checked.
     */
    public DirectionRoute dropOffRoute;
    /**
     * Stored only when the contact-info observer sees an active trip. callDriver and
     * onPhoneListChanged read it behind null checks.
     */
    public ScheduleDetailViewModel.ContactInfo contactInfo;
    /**
     * Stops of the last shown route, sorted by pick-up or drop-off order depending on the argument
     * of showRoute.
     */
    public List<Book> stops;
    /**
     * Typed as Object because it holds provider-specific polyline objects returned by
     * QUpMap.addPolyline. drawRoute adds to it, and clearPolylines removes each known type from
     * the map.
     */
    public ArrayList<Object> polylines = new ArrayList<>();
    /**
     * Markers from the last drawStopMarkers call, which removes them at the start of its next run.
     */
    public ArrayList<MapMarker<Object>> markers;
    /**
     * Navigate action, null until onCreateOptionsMenu runs, which is why its visibility changes
     * are guarded.
     */
    public MenuItem navigateItem;
    /**
     * Kept so setupPager can detach the previous listener before adding a new one on each bind.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Injected trip id. When it is null, onViewCreated returns before fetching, observing or
     * wiring the button.
     */
    @Inject
    public String tripId;
    /**
     * A value of 1 makes the button start the trip and lets the pages show the call option. Any
     * other value, including null, makes it accept the trip.
     */
    @Inject
    public Integer callMode;
    public final int layoutId;

    @Inject
    public TripDetailsFragment() {
        layoutId = R.layout.schedule_detail_frag;
    }

    /**
     * Runs on every trip update from the observer, so each update re-selects the pick-up tab and
     * rebuilds the pager. The pick-up button is checked before the new group listener is attached,
     * so that check is not handled by the new listener.
     */
    public final void bindBooking(Trip booking) {
        ((RadioButton) requireView().findViewById(R.id.rdbPickup)).setChecked(true);
        ((RadioGroup) requireView().findViewById(R.id.rdgAddress)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch moves the pager to its page. Only while the map is on screen does it
                // retitle with the zone name and draw that side's route (1 pick-up, 2 drop-off).
                switch (checkedId) {
                    case R.id.rdbDropOff:
                        ((ViewPager) requireView().findViewById(R.id.pager)).setCurrentItem(1);
                        if (((QUpMap) requireView().findViewById(R.id.map)).isShown()) {
                            setSubtitle("");
                            setTitle(Objects.requireNonNull(booking.getRouteToZoneName()));
                            showRoute(2);
                        }
                        break;
                    case R.id.rdbPickup:
                        ((ViewPager) requireView().findViewById(R.id.pager)).setCurrentItem(0);
                        if (((QUpMap) requireView().findViewById(R.id.map)).isShown()) {
                            setSubtitle("");
                            setTitle(Objects.requireNonNull(booking.getRouteFromZoneName()));
                            showRoute(1);
                        }
                        break;
                }
            }
        });
        // With a pending request the total is the estimate's total without promo, otherwise the
        // estimate's fare. A missing estimate shows 0.0 in the trip's currency.
        Double fare = getPresenter().hasPendingRequest()
                ? (booking.getEstimate() != null ? booking.getEstimate().getTotalWithoutPromo() : null)
                : (booking.getEstimate() != null ? booking.getEstimate().getFare() : null);
        ((TextView) requireView().findViewById(R.id.tvTotal)).setText(
                CurrencyFormatter.INSTANCE.format(booking.getCurrencyISO(), fare != null ? fare.doubleValue() : 0.0)
        );

        // The unit "minute" gets the minute label. Any other unit, including a missing estimate,
        // gets the hour label, and a missing duration prints as "null".
        if ("minute".equals(booking.getEstimate() != null ? booking.getEstimate().getDurationUnit() : null))
            ((TextView) requireView().findViewById(R.id.tvDuration)).setText(String.format("%s %s", booking.getEstimate() != null ? booking.getEstimate().getDuration() : null, getString(R.string.min)));
        else
            ((TextView) requireView().findViewById(R.id.tvDuration)).setText(String.format("%s %s", booking.getEstimate() != null ? booking.getEstimate().getDuration() : null, getString(R.string.hour)));
        // The label is chosen by comparing getPickupAddress with "km". Any other value, including
        // null, gets the mile label.
        if ("km".equals(getPresenter().getPickupAddress()))
            ((TextView) requireView().findViewById(R.id.tvDistance)).setText(String.format("%s %s", booking.getEstimate() != null ? booking.getEstimate().getDistance() : null, getString(R.string.km)));
        else
            ((TextView) requireView().findViewById(R.id.tvDistance)).setText(String.format("%s %s", booking.getEstimate() != null ? booking.getEstimate().getDistance() : null, getString(R.string.mi)));

        // A missing start time is passed as an empty string. The timezone and the presenter's
        // isPaid flag go through unchanged.
        String remindTxt = DateUtils.INSTANCE.formatDateTime(
                booking.getStartTime() != null ? booking.getStartTime() : "",
                booking.getTimezone(),
                getPresenter().isPaid()
        );

        ((TextView) requireView().findViewById(R.id.tv_remind_time)).setText(String.format(getString(R.string.remind_start_trip), remindTxt));
        // setup pager
        setupPager();
        ViewUtils.show(requireView().findViewById(R.id.tv_remind_time));
        refreshUi();
    }

    /**
     * Route 1 sorts by pick-up order and uses pick-up addresses, while route 2 uses drop-off order
     * and destinations. Any other value leaves stops as it was but still redraws markers from it.
     */
    public final void showRoute(int route) {
        ((QUpMap) requireView().findViewById(R.id.map)).setGestureEnable(true);
        // Stops are read from the presenter on every call, and tripId must be non-null here.
        List<Book> schedules = getPresenter().getStops(Objects.requireNonNull(tripId));
        switch (route) {
            case 1:
                stops = CollectionsKt.sortedWith(schedules, new PickupOrderComparator<Book>());
                if (!stops.isEmpty()) {
                    // The first stop in sorted order is the origin of the route request.
                    Address fromAddress = stops.get(0).getPickup();
                    String ori = fromAddress.getLatLngString();
                    ArrayList<String> des = new ArrayList<>();
                    // The destination order sent to displayRoute is the last stop first, then the
                    // middle stops in sorted order: stops A, B, C, D give origin A and
                    // destinations D, B, C. A single stop gets no destinations, and the map just
                    // moves to it.
                    if (stops.size() > 1) {
                        List<Book> remainingStops = CollectionsKt.drop(stops, 1);
                        Address lastStop = remainingStops.get(CollectionsKt.getLastIndex(remainingStops)).getPickup();
                        des.add(lastStop.getLatLngString());
                        List<Book> otherStops = CollectionsKt.dropLast(remainingStops, 1);
                        for (Book stop : otherStops) {
                            des.add(stop.getPickup().getLatLngString());
                        }
                    } else {
                        ((QUpMap) requireView().findViewById(R.id.map)).moveTo(stops.get(0).getPickup().getLatLng(), false);
                    }
                    // display route
                    if (pickupRoute != null) {
                        drawRoute(pickupRoute);
                    } else {
                        // With no cached route, the request's result arrives through
                        // getRouteResult, whose observer caches it for the checked side and draws
                        // it.
                        getPresenter().displayRoute(requireContext(), ori, des.toArray(new String[0]));
                    }
                }
                break;
            case 2:
                // Same flow as case 1, but with drop-off order and destination addresses: stops
                // D1, D2, D3 give origin D1 and destinations D3, D2.
                stops = CollectionsKt.sortedWith(schedules, new DropOffOrderComparator<Book>());
                if (!stops.isEmpty()) {
                    Address fromAddress = stops.get(0).getDestination();
                    String ori = fromAddress.getLatLngString();
                    ArrayList<String> des = new ArrayList<>();
                    if (stops.size() > 1) {
                        List<Book> remainingStops = CollectionsKt.drop(stops, 1);
                        Address lastStop = remainingStops.get(CollectionsKt.getLastIndex(remainingStops)).getDestination();
                        des.add(lastStop.getLatLngString());
                        List<Book> otherStops = CollectionsKt.dropLast(remainingStops, 1);
                        for (Book stop : otherStops) {
                            des.add(stop.getDestination().getLatLngString());
                        }
                    } else {
                        ((QUpMap) requireView().findViewById(R.id.map)).moveTo(stops.get(0).getDestination().getLatLng(), false);
                    }
                    // display route
                    if (dropOffRoute != null) {
                        drawRoute(dropOffRoute);
                    } else {
                        getPresenter().displayRoute(requireContext(), ori, des.toArray(new String[0]));
                    }
                }
                break;
        }
        // Runs even when the list is empty, in which case drawStopMarkers only clears the old
        // markers. The marker colour follows the checked radio button, not the route argument.
        drawStopMarkers(stops);
    }

    /**
     * Without an active trip this falls back to callSupport.
     */
    public final void callDriver() {
        if (getPresenter().hasActiveTrip()) {
            // The contact's name, not an id field, is what gets passed to callPhone and
            // openWebPage.
            final String driverId = contactInfo != null ? contactInfo.getName() : null;
            String email = contactInfo != null ? contactInfo.getEmail() : null;
            // A missing or empty email, or a trip that is not completed, leads to a phone call.
            // Only a completed trip with an email opens the web page with email, name and phone.
            if (email == null || email.length() == 0
                    || !getPresenter().isCompleted()
            ) {
                FragmentCallActionsKt.callPhone(this, driverId);
            } else {
                FragmentCallActionsKt.openWebPage(
                        this,
                        contactInfo != null ? contactInfo.getEmail() : null,
                        driverId,
                        contactInfo != null ? contactInfo.getPhone() : null,
                        getPresenter().isSharedRide(),
                        tripId,
                        false
                );
            }
        } else {
            callSupport();
        }
    }

    public final void callSupport() {
        // The value dialled or passed on is whatever getTripStatus returns.
        String supportNumber = getPresenter().getTripStatus();
        // When isCancellable, the help-centre page opens with the customer name, that value and
        // the help-centre label. Otherwise the value is dialled directly.
        if (getPresenter().isCancellable()) {
            String userId = getPresenter().getCustomerName();
            String displayName = getString(R.string.help_centre);
            FragmentCallActionsKt.openWebPage(
                    this,
                    userId,
                    supportNumber,
                    displayName,
                    getPresenter().isReturnTrip(),
                    null,
                    true
            );
        } else {
            FragmentCallActionsKt.callPhone(this, supportNumber);
        }
    }

    /**
     * Always opens the map view. Going back to the details is handled by onBackPressed.
     */
    public final void toggleNavigation() {
        showNavigationView();
    }

    @Override
    public boolean onBackPressed() {
        // While the map is visible, back returns to the details and consumes the event. Otherwise
        // false leaves the press to the host.
        if (requireView().findViewById(R.id.map).isShown()) {
            showTripDetails();
            return true;
        }
        return false;
    }

    /**
     * Otto bus handler that closes the host activity, if one is attached, when a trip finishes.
     */
    @Subscribe
    public final void onTripFinished(TripFinishEvent event) {
        Activity activity = getActivity();
        if (activity != null) activity.finish();
    }

    @Subscribe
    public final void onBookUpdated(BookEvent event) {
        // Only update status 1 refetches the trip, which then rebinds through the trip-detail
        // observer.
        if (event.getBook().getUpdateStatus() == 1) {
            getPresenter().fetchTripDetail(Objects.requireNonNull(tripId));
        }
    }

    public final void acceptTrip() {
        // Calls before a trip is bound are ignored. The outcome arrives through
        // getAcceptTripResult or getAcceptTripError.
        if (booking == null) return;
        getPresenter().acceptTrip(Objects.requireNonNull(tripId));
    }

    public final void startTrip() {
        if (booking == null) return;
        // When a face-mask check is required, FaceMaskActivity runs with request code 105, and
        // onActivityResult calls startTrip again on RESULT_OK.
        if (getPresenter().isFaceMaskRequired()) {
            startActivityForResult(new Intent(getContext(), FaceMaskActivity.class), 105);
        } else {
            String message;

            // Milliseconds left until the scheduled start. For example, 600000 ms becomes 600
            // seconds passed to getMin for the "till start" confirmation, while zero or less gives
            // the plain confirmation.
            long remain = DateUtils.INSTANCE.parseDate(Objects.requireNonNull(booking.getStartTime())).getTime() - new Date().getTime();
            if (remain > 0) {
                message = getString(
                        R.string.confirm_till_start_trip,
                        DateUtils.INSTANCE.getMin(remain / 1000, 0L, requireContext())
                );
            } else {
                message = getString(R.string.confirm_start_trip);
            }

            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Only the dialog's confirm callback sends startTrip to the presenter. The result
                // comes back through getStartTripResult or getStartTripError.
                ViewUtils.showDialog(
                        activity,
                        message,
                        null,
                        null,
                        () -> {
                            getPresenter().startTrip(Objects.requireNonNull(tripId));
                            return Unit.INSTANCE;
                        }
                );
            }
        }
    }

    public final void clearPolylines() {
        // Each entry is matched against the three provider Polyline types and removed from the
        // map. Entries of any other type are skipped.
        for (Object object : polylines) {
            if (object instanceof Polyline)
                ((Polyline) object).remove();
            else if (object instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline)
                ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) object).remove();
            else if (object instanceof com.huawei.hms.maps.model.Polyline)
                ((com.huawei.hms.maps.model.Polyline) object).remove();
        }
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    public final void setMapReady(boolean mapReady) {
        this.mapReady = mapReady;
    }

    public final void drawStopMarkers(List<Book> book) {
        // Old markers are removed first, so only one set of markers is on the map. Markers are
        // removed even when the new list is null or empty, in which case the method returns with
        // nothing drawn.
        if (markers != null) {
            for (MapMarker<Object> marker : markers) {
                marker.remove();
            }
        }

        if (book == null || book.isEmpty()) return;
        markers = new ArrayList<>();
        int index = 0;

        // Markers are labelled from 1 in list order and built with index + 4: the third stop gets
        // label 3 and builder index 6. Pick-up uses the primary icon at pick-up positions, and
        // drop-off the red icon at destinations.
        if (((RadioButton) requireView().findViewById(R.id.rdbPickup)).isChecked()) {
            for (Book booking : book) {
                LatLng position = booking.getPickup().getLatLng();
                MapMarker<Object> marker = createStopMarker(
                        index + 4,
                        createMarkerIcon(
                                R.drawable.ic_marker_primary_number,
                                index + 1
                        ),
                        position
                );
                markers.add(marker);
                index++;
            }
        } else {
            for (Book booking : book) {
                LatLng position = booking.getDestination().getLatLng();
                MapMarker<Object> marker = createStopMarker(
                        index + 4,
                        createMarkerIcon(
                                R.drawable.ic_marker_red_number,
                                index + 1
                        ),
                        position
                );
                markers.add(marker);
                index++;
            }
        }
    }

    /**
     * Shows pager and bottom bar, hides the map, restores the trip-id subtitle and shows the
     * navigate action again.
     */
    public final void showTripDetails() {
        ViewUtils.show(requireView().findViewById(R.id.pager));
        ViewUtils.show(requireView().findViewById(R.id.viewBottom));
        ViewUtils.hide(requireView().findViewById(R.id.map));
        setSubtitle("#" + tripId);
        setTitle(getString(R.string.trip_details));
        if (navigateItem != null) navigateItem.setVisible(true);
    }

    /**
     * Reverse of showTripDetails. It reads booking for the zone name, so it needs a bound trip.
     * Title and route follow the checked radio button, so the map opens on the side last viewed in
     * the pager.
     */
    public final void showNavigationView() {
        ViewUtils.hide(requireView().findViewById(R.id.pager));
        ViewUtils.hide(requireView().findViewById(R.id.viewBottom));
        ViewUtils.show(requireView().findViewById(R.id.map));
        setSubtitle("");
        if (navigateItem != null) navigateItem.setVisible(false);
        if (((RadioButton) requireView().findViewById(R.id.rdbPickup)).isChecked()) {
            setTitle(Objects.requireNonNull(booking.getRouteFromZoneName()));
            showRoute(1);
        } else {
            setTitle(Objects.requireNonNull(booking.getRouteToZoneName()));
            showRoute(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the face-mask request from startTrip. Any other result code leaves the trip
        // unstarted.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            startTrip();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.action_navigate, menu);
        // Kept so showTripDetails and showNavigationView can toggle its visibility.
        navigateItem = menu.findItem(R.id.actionNavigate);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        //noinspection SwitchStatementWithTooFewBranches
        switch (item.getItemId()) {
            case R.id.actionNavigate:
                toggleNavigation();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu is enabled before the tripId check, so the navigate action appears even without
        // a trip id.
        setHasOptionsMenu(true);
        if (tripId == null) return;
        setSubtitle("#" + tripId);

        // request location to center the map
        centerOnLocation();
        // load booking data
        getPresenter().fetchTripDetail(Objects.requireNonNull(tripId));
        // Every observer below is bound to the view lifecycle owner, so observers stop with the
        // view and are added again on the next onViewCreated.
        final ScheduleDetailViewModel presenter = Objects.requireNonNull(getPresenter());
        presenter.getTripDetail().observe(getViewLifecycleOwner(), new Observer<Trip>() {
            @Override
            public void onChanged(Trip trip) {
                // Null trips are ignored, so booking keeps its last value.
                if (trip == null) return;
                booking = trip;
                bindBooking(trip);
            }
        });
        presenter.getStartTripResult().observe(getViewLifecycleOwner(), new Observer<ConfirmedBook>() {
            @Override
            public void onChanged(ConfirmedBook confirmedBook) {
                // A started trip posts RefreshEvent, opens BooksActivity for this trip and
                // finishes the current activity.
                if (confirmedBook == null) return;
                Activity activity = getActivity();
                if (activity == null) return;
                getEventBus().post(new RefreshEvent());
                startActivity(BooksActivity.Companion.createIntent(
                        activity,
                        Objects.requireNonNull(tripId),
                        null,
                        null
                ));
                activity.finish();
            }
        });
        presenter.getStartTripError().observe(getViewLifecycleOwner(), new Observer<ApiError>() {
            @Override
            public void onChanged(ApiError error) {
                // A null error clears the presenter's error state instead of showing a message.
                if (error != null) {
                    onErrorReceived(error);
                } else {
                    presenter.clearError();
                }
            }
        });
        presenter.getRouteResult().observe(getViewLifecycleOwner(), new Observer<DirectionRoute>() {
            @Override
            public void onChanged(DirectionRoute directionRoute) {
                // The cache slot depends on the button checked when the result arrives, not when
                // the route was requested.
                if (((RadioButton) requireView().findViewById(R.id.rdbPickup)).isChecked()) {
                    pickupRoute = directionRoute;
                } else {
                    dropOffRoute = directionRoute;
                }
                drawRoute(directionRoute);
            }
        });
        presenter.getContactInfo().observe(getViewLifecycleOwner(), new Observer<ScheduleDetailViewModel.ContactInfo>() {
            @Override
            public void onChanged(ScheduleDetailViewModel.ContactInfo contactInfo1) {
                // For an active trip the contact is stored and the stop list fetched. The
                // stop-list observer then calls onPhoneListChanged, which ends in callDriver.
                // Without an active trip, support is contacted right away.
                if (getPresenter().hasActiveTrip()) {
                    contactInfo = contactInfo1;
                    getPresenter().fetchStopList();
                } else {
                    callSupport();
                }
            }
        });
        presenter.getStopList().observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> strings) {
                if (strings == null) return;
                onPhoneListChanged(strings);
            }
        });
        presenter.getAcceptTripResult().observe(getViewLifecycleOwner(), new Observer<Trip>() {
            @Override
            public void onChanged(Trip trip) {
                // Posts the accepted trip and two refresh events on the bus, then shows a success
                // message and finishes the activity.
                if (trip == null) return;
                getEventBus().post(trip);
                getEventBus().post(new OfferAcceptedEvent());
                getEventBus().post(new OfferRefreshEvent());
                ViewUtils.showMessage(requireActivity(), getString(R.string.offer_success), false);
                requireActivity().finish();
            }
        });
        presenter.getAcceptTripError().observe(getViewLifecycleOwner(), new Observer<ApiError>() {
            @Override
            public void onChanged(ApiError error) {
                if (error != null) {
                    onErrorReceived(error);
                } else {
                    presenter.clearError();
                }
            }
        });
        observeStates();
        // Require start button
        if (callMode != null && callMode == 1) {
            ((AppCompatButton) requireView().findViewById(R.id.btnStartTrip)).setText(R.string.start_trip);
            // callMode 1 wires the button to startTrip. Anything else, including null, wires it to
            // acceptTrip.
            ViewUtils.setClickListener(
                    requireView().findViewById(R.id.btnStartTrip),
                    it -> {
                        startTrip();
                        return Unit.INSTANCE;
                    }
            );
        } else {
            ((AppCompatButton) requireView().findViewById(R.id.btnStartTrip)).setText(R.string.accept_trip);
            ViewUtils.setClickListener(
                    requireView().findViewById(R.id.btnStartTrip),
                    it -> {
                        acceptTrip();
                        return Unit.INSTANCE;
                    }
            );
        }
    }

    public final MapMarker<Object> createStopMarker(int index, Bitmap bitmap, LatLng ll) {
        MapMarker.MapMarkerBuilder<Object> builder = new MapMarker.MapMarkerBuilder<>();
        builder.setIcon(bitmap);
        builder.setIndex(index);
        builder.setLatitude(ll.latitude);
        builder.setLongitude(ll.longitude);
        MapMarker<Object> marker = builder.build();
        // The marker's data comes from the map view's getMarkerData, so the map view must be in
        // the layout when this runs.
        marker.setData(((QUpMap) requireView().findViewById(R.id.map)).getMarkerData(marker));
        return marker;
    }

    /**
     * Replaces the drawn route. The camera fits the bounds only when the distance between the
     * north-east and south-west corners is over 200 metres, so shorter routes keep the current
     * view. A missing overview polyline draws an empty line.
     */
    public final void drawRoute(DirectionRoute route) {
        if (route == null) return;
        clearPolylines();

        List<LatLng> listPoints = new ArrayList<>(PolylineDecoder.INSTANCE.decode(route.getOverview_polyline() == null ? "" : route.getOverview_polyline()));
        PolylineOptions rectOptions = new PolylineOptions().addAll(listPoints);
        Object polyline = ((QUpMap) requireView().findViewById(R.id.map)).addPolyline(rectOptions);
        // Only non-null results from addPolyline are kept, so clearPolylines sees only lines that
        // were added to the map.
        if (polyline != null) polylines.add(polyline);

        LatLngBounds bounds = route.getBounds();
        if (bounds != null) {
            LatLng curScreen1 = bounds.northeast;
            LatLng curScreen2 = bounds.southwest;
            float[] result = new float[1];
            Location.distanceBetween(
                    curScreen1.latitude,
                    curScreen1.longitude,
                    curScreen2.latitude,
                    curScreen2.longitude,
                    result);

            // distanceBetween writes the corner-to-corner distance in metres into result[0].
            // Corners 150 m apart keep the camera, while 350 m moves it to the bounds.
            if (result[0] > 200) {
                ((QUpMap) requireView().findViewById(R.id.map)).moveToBounds(bounds);
            }
        }
    }

    public final void showMinStartError(String minStartReservation) {
        String message;

        // The detail text is parsed as an int for formatMin: "30" becomes 30 inside the
        // early-start message. A non-numeric detail makes parseInt throw NumberFormatException,
        // and a null detail uses the generic message.
        if (minStartReservation != null) {
            String time = DateUtils.INSTANCE.formatMin(Integer.parseInt(minStartReservation), requireContext());
            message = getString(R.string.error_not_allow_start_trip_early, time);
        } else {
            message = getString(R.string.error_not_allow_start_trip);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.showToast(
                    activity,
                    message,
                    true
            );
        }
    }

    public final Bitmap createMarkerIcon(int resId, Integer label) {
        // The label is drawn as text, so 3 becomes "3" and a null label becomes "null".
        // requireNonNull throws if no bitmap is returned.
        return Objects.requireNonNull(ViewUtils.loadMarkerBitmap(requireContext(), resId, String.valueOf(label)));
    }

    public final void onPhoneListChanged(ArrayList<String> phones) {
        // The phone entries are only checked, never read. When the first one is non-empty, the
        // stored contact's phone is replaced with the presenter's getTripStatus value. callDriver
        // runs either way.
        if (!phones.isEmpty() && !phones.get(0).isEmpty()) {
            if (contactInfo != null) {
                contactInfo.setPhone(getPresenter().getTripStatus());
            }
        }
        callDriver();
    }

    public final void onErrorReceived(ApiError apiError) {
        if (apiError == null) return;
        // Maps server error codes to toasts. MinStartReservation builds its message from the error
        // details, TripNotFound names the trip id, NotEnoughBalanceForRequiredSeats adds the fare
        // text, and unknown codes go to showDefaultError.
        switch (apiError.getCode()) {
            case "DriverInProgress":
                ViewUtils.showToast(
                        requireActivity(),
                        getString(R.string.error_driver_is_book_off),
                        false
                );
                break;
            case "OverLapTrip":
                ViewUtils.showToastResource(requireActivity(), R.string.overlap_trip, false);
                break;
            case "WarningMinimumSeats":
                ViewUtils.showToast(
                        requireActivity(),
                        getString(R.string.warning_minimum_seats),
                        false
                );
                break;
            case "MinStartReservation":
                showMinStartError(apiError.getDetails());
                break;
            case "TripNotFound":
                ViewUtils.showToast(
                        requireActivity(),
                        getString(R.string.error_another_driver_accept, "#" + tripId),
                        false
                );
                break;
            case "LimitPerDay":
                ViewUtils.showToastResource(requireActivity(), R.string.limit_daily_trip, false);
                break;
            case "CarTypeInvalid":
                ViewUtils.showToastResource(requireActivity(), R.string.your_car_invalid, false);
                break;
            case "DepartureDateInvalid":
                ViewUtils.showToastResource(requireActivity(), R.string.maximum_book_ahead_trip, false);
                break;
            case "NotEnoughBalanceForRequiredSeats":
                ViewUtils.showToast(
                        requireActivity(),
                        getString(R.string.not_enought_balance_to_accept_trip, getPresenter().getFareText()),
                        false
                );
                break;
            case "LimitWholeTime":
                ViewUtils.showToastResource(requireActivity(), R.string.limit_whole_time_trip, false);
                break;
            case "TripInvalid":
                ViewUtils.showToast(
                        requireActivity(),
                        getString(R.string.trip_invalid),
                        false
                );
                break;
            case "InvalidTripType":
                ViewUtils.showToastResource(requireActivity(), R.string.invalid_trip_type, false);
                break;
            default:
                showDefaultError();
                break;
        }
    }

    public final void centerOnLocation() {
        // Once the map is ready, no new location request is made. The callback is what initialises
        // the map.
        if (mapReady) return;
        requestLocation(new LocationCallback());
    }

    /**
     * Builds a new adapter on each bind. An offscreen limit of 2 keeps both pages alive. Each call
     * replaces the previous page-change listener on the pager.
     */
    @SuppressLint("InflateParams")
    public final void setupPager() {
        FragmentManager fm = getChildFragmentManager();
        TripPagerAdapter pageAdapter = new TripPagerAdapter(fm);
        ((ViewPager) requireView().findViewById(R.id.pager)).setOffscreenPageLimit(2);
        ((ViewPager) requireView().findViewById(R.id.pager)).setAdapter(pageAdapter);
        ((ViewPager) requireView().findViewById(R.id.pager)).setCurrentItem(0);
        PagerAdapter adapter = ((ViewPager) requireView().findViewById(R.id.pager)).getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (pageChangeListener != null)
            ((ViewPager) requireView().findViewById(R.id.pager)).removeOnPageChangeListener(pageChangeListener);
        // Swiping keeps the radio group in step with the page. Checking a button fires the group's
        // listener from bindBooking, which sets the same page and, with the map shown, redraws
        // that side's route.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(
                    int position,
                    float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ((RadioButton) requireView().findViewById(R.id.rdbPickup)).setChecked(true);
                        break;
                    case 1:
                        ((RadioButton) requireView().findViewById(R.id.rdbDropOff)).setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        Objects.requireNonNull(((ViewPager) requireView().findViewById(R.id.pager))).addOnPageChangeListener(pageChangeListener);
    }

    // Sets up the map once the current location is known (or unknown).
    private final class LocationCallback extends Lambda implements Function1 {

        /**
         * Arity 1 makes this a one-argument function for requestLocation.
         */
        LocationCallback() {
            super(1);
        }

        @Override
        public final Object invoke(Object object) {
            // The generic entry point casts to Location and returns Unit to the caller.
            invoke((Location) object);
            return Unit.INSTANCE;
        }

        public final void invoke(Location location) {
            // A null location initialises the map without a start position.
            final LatLng ll = location != null
                    ? new LatLng(location.getLatitude(), location.getLongitude())
                    : null;
            // The location can arrive after the fragment is detached, so the map is set up only
            // while the fragment is attached.
            if (!isAdded()) return;
            ((QUpMap) requireView().findViewById(R.id.map)).initMap(
                    getChildFragmentManager(),
                    Objects.requireNonNull(getPresenter()).isAirportTrip(),
                    ll,
                    new MapLoadedCallback(TripDetailsFragment.this),
                    true
            );
        }
    }

    /**
     * Two pages, each built fresh by getItem as a ScheduleDetailPageFragment. Its arguments carry
     * the position (0 pick-up, 1 drop-off, as onPageSelected maps them), the trip id and whether
     * to show the call option.
     */
    public final class TripPagerAdapter extends BasePagerAdapter<Fragment> {

        public TripPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putString("tripId", tripId);
            args.putBoolean("showCall", callMode != null && callMode == 1);
            Fragment fragment = new ScheduleDetailPageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles. The radio group acts as the tab labels.
            return null;
        }
    }
}
