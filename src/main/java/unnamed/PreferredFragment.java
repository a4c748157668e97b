/*
 * Route search screen that takes departure and arrival text, runs a debounced search on the view
 * model and shows the routes it returns. Each edit cancels the pending timer held in
 * searchDisposable and calls debounceSearch, which schedules a new one-second timer that calls
 * search. Routes come back through a LiveData observer that copies them into the routes list
 * shared with the adapter and switches between the list and the no-route views. At start the
 * fields are either restored from saved addresses or, without them, a device location is turned
 * into a zone lookup whose name fills the departure field.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.coastcabdriver.R;
import com.ralvalix.driver.ui.preferred.PreferredActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class PreferredFragment extends BaseFragment<RouteViewModel> {
    /**
     * The adapter is built on this very list, so new results must be copied into it in place;
     * replacing the list would leave the adapter showing the old one.
     */
    public final List<ScheduleItem> routes = new ArrayList<>();
    /**
     * Null until the first search is scheduled; each text handler disposes it before scheduling
     * again.
     */
    public Disposable searchDisposable;

    @Inject
    public PreferredFragment() {
    }

    /**
     * The text is not trimmed here, so a field holding only spaces counts as filled.
     */
    public final boolean isFormEmpty() {
        return String.valueOf(((AppCompatEditText) getView().findViewById(ViewIds.edtDeparture)).getText()).length() == 0 &&
                String.valueOf(((AppCompatEditText) getView().findViewById(ViewIds.edtArrival)).getText()).length() == 0;
    }

    // Searches after one second when both fields are empty or either holds at least three trimmed characters.
    public final void debounceSearch() {
        Editable departureEnd = ((AppCompatEditText) getView().findViewById(ViewIds.edtDeparture)).getText();
        Editable arriveEnd = ((AppCompatEditText) getView().findViewById(ViewIds.edtArrival)).getText();

        boolean hasDeparture = departureEnd != null && StringsKt.trim(departureEnd).length() >= 3;
        boolean hasArrival = arriveEnd != null && StringsKt.trim(arriveEnd).length() >= 3;

        // Example: departure "ab " and arrival "" give a form that is not empty, and neither
        // trimmed text reaches three characters, so nothing is scheduled; any earlier timer was
        // already disposed by the calling handler, so no search runs at all.
        if (!isFormEmpty() && !hasDeparture && !hasArrival) return;

        // Fires once after 1000 ms on the io scheduler with the text both fields hold now; any
        // later edit cancels and reschedules it. Errors are only printed.
        final String departureText = String.valueOf(departureEnd);
        final String arrivalText = String.valueOf(arriveEnd);
        // debounceSearch does not dispose an earlier timer itself; callers that need only one
        // pending search must dispose searchDisposable first, as the text handlers do.
        searchDisposable = Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribeOn(SchedulerProvider.INSTANCE.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        getViewModel().search(departureText, arrivalText);
                    }
                }, ThrowableLogger.INSTANCE);
    }

    /**
     * Needs the fragment's view to exist, since every widget is found through getView().
     */
    public final void initViews() {
        ((RecyclerView) getView().findViewById(ViewIds.rcvRoutes)).setAdapter(new RouteAdapter((ArrayList<ScheduleItem>) routes, new Function1<ScheduleItem, Unit>() {
            @Override
            public Unit invoke(ScheduleItem route) {
                // On the intercity page of the main screen the route opens the preferred screen at its create step.
                if (getActivity() instanceof PreferredActivity) getViewModel().selectRoute(route);
                else startActivity(PreferredActivity.Companion.createIntent(requireContext(), route));
                return Unit.INSTANCE;
            }
        }));

        RecyclerView recyclerView = getView().findViewById(ViewIds.rcvRoutes);
        Objects.requireNonNull(recyclerView).setLayoutManager(
                new CustomLayoutManager(recyclerView.getContext())
        );


        // Every departure edit goes through onDepartureTextChanged, which cancels the pending
        // search and reschedules it.
        ViewUtils.onTextChanged((TextView) getView().findViewById(ViewIds.edtDeparture), new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                onDepartureTextChanged(s);
                return Unit.INSTANCE;
            }
        });

        ViewUtils.onTextChanged((TextView) getView().findViewById(ViewIds.edtArrival), new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                onArrivalTextChanged(s);
                return Unit.INSTANCE;
            }
        });

        // Empties the departure field and hides its own clear icon.
        ViewUtils.onClick(getView().findViewById(ViewIds.imvClearDeparture), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Editable text = ((AppCompatEditText) getView().findViewById(ViewIds.edtDeparture)).getText();
                if (text != null) {
                    text.clear();
                }
                ViewUtils.hide(getView().findViewById(ViewIds.imvClearDeparture));
                return Unit.INSTANCE;
            }
        });

        ViewUtils.onClick(getView().findViewById(ViewIds.imvClearArrival), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Editable text = ((AppCompatEditText) getView().findViewById(ViewIds.edtArrival)).getText();
                if (text != null) {
                    text.clear();
                }
                ViewUtils.hide(getView().findViewById(ViewIds.imvClearArrival));
                return Unit.INSTANCE;
            }
        });

        // Both Editables are read before either field is set, then each field gets the other's
        // text.
        ViewUtils.onClick(getView().findViewById(ViewIds.imvSwap), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Editable departureEnd = ((AppCompatEditText) getView().findViewById(ViewIds.edtDeparture)).getText();
                Editable arriveEnd = ((AppCompatEditText) getView().findViewById(ViewIds.edtArrival)).getText();

                ((AppCompatEditText) getView().findViewById(ViewIds.edtDeparture)).setText(arriveEnd);
                ((AppCompatEditText) getView().findViewById(ViewIds.edtArrival)).setText(departureEnd);

                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.preferred_frag;
    }


    /**
     * Disposing first means only the latest edit's timer can fire, so rapid typing ends in one
     * search. INVISIBLE rather than GONE keeps the icon's space in the layout.
     */
    public final void onArrivalTextChanged(CharSequence s) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        ((ImageView) getView().findViewById(ViewIds.imvClearArrival)).setVisibility(s == null ||
                s.length() == 0 ? View.INVISIBLE : View.VISIBLE);

        debounceSearch();
    }

    public final void onDepartureTextChanged(CharSequence s) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        ((ImageView) getView().findViewById(ViewIds.imvClearDeparture)).setVisibility(s == null ||
                s.length() == 0 ? View.INVISIBLE : View.VISIBLE);

        debounceSearch();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(getString(R.string.mode_preferred));
        ViewUtils.hide(getView().findViewById(ViewIds.tvTitle));
        initViews();

        // When saved addresses exist they fill both fields and a search is scheduled; otherwise
        // the device location decides the departure.
        Pair<String, String> savedAddresses = getViewModel().getSavedAddresses();


        if (savedAddresses != null) {
            ImageView imvClearDeparture = getView().findViewById(ViewIds.imvClearDeparture);
            Objects.requireNonNull(imvClearDeparture).setVisibility((savedAddresses.getFirst()).length() == 0 ? View.INVISIBLE : View.VISIBLE);
            ImageView imvClearArrival = getView().findViewById(ViewIds.imvClearArrival);
            Objects.requireNonNull(imvClearArrival).setVisibility((savedAddresses.getSecond()).length() == 0 ? View.INVISIBLE : View.VISIBLE);
            ((AppCompatEditText) getView().findViewById(ViewIds.edtDeparture)).setText(savedAddresses.getFirst());
            ((AppCompatEditText) getView().findViewById(ViewIds.edtArrival)).setText(savedAddresses.getSecond());

            // Restored texts are searched after the one-second delay if the form is empty or
            // either text is at least three trimmed characters long.
            debounceSearch();
        } else {
            requestLocation(new Function1<Location, Unit>() {
                @Override
                public Unit invoke(Location location) {
                    // The location may arrive after the fragment is detached; stopping here keeps
                    // getView and getViewModel from being used then.
                    if (!isAdded()) return Unit.INSTANCE;

                    if (location != null) {
                        String lat = String.valueOf(location.getLatitude());
                        String lng = String.valueOf(location.getLongitude());
                        RouteViewModel viewModel = getViewModel();
                        if (viewModel != null) {
                            // The query puts longitude first: latitude 51.5 and longitude -0.12
                            // give "-0.12,51.5". The progress view stays up until the zone or
                            // routes observer hides it.
                            viewModel.lookupZone(lng + "," + lat);
                        }
                    } else {
                        // With no location, the progress view is hidden and a search is scheduled
                        // on whatever the fields hold; with both empty the form counts as empty,
                        // so it searches with two empty strings.
                        ViewUtils.hide(getView().findViewById(ViewIds.progress));
                        debounceSearch();
                    }
                    return Unit.INSTANCE;
                }
            });
        }


        // Tied to the view lifecycle, so no updates arrive after the view is destroyed.
        getViewModel().getRoutesLiveData().observe(getViewLifecycleOwner(), new Observer<List<ScheduleItem>>() {
            @Override
            public void onChanged(List<ScheduleItem> routes) {
                ViewUtils.hide(getView().findViewById(ViewIds.progress));
                // Only a non-null, non-empty list shows the results; null and empty both show the
                // no-route views.
                if (!(routes == null || routes.isEmpty())) {
                    ViewUtils.show(getView().findViewById(ViewIds.rcvRoutes));
                    ViewUtils.show(getView().findViewById(ViewIds.tvTitle));
                    ViewUtils.hide(getView().findViewById(ViewIds.imvNoRoute));
                    ViewUtils.hide(getView().findViewById(ViewIds.tvNoRoute));

                    ((RecyclerView) getView().findViewById(ViewIds.rcvRoutes)).getRecycledViewPool().clear();

                    // The shared list is refilled in place and the adapter told that everything
                    // changed.
                    PreferredFragment.this.routes.clear();
                    PreferredFragment.this.routes.addAll(routes);
                    RecyclerView recyclerView = getView().findViewById(ViewIds.rcvRoutes);
                    if (recyclerView != null) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    ViewUtils.hide(getView().findViewById(ViewIds.tvTitle));
                    ViewUtils.hide(getView().findViewById(ViewIds.rcvRoutes));
                    ViewUtils.show(getView().findViewById(ViewIds.tvNoRoute));
                    ViewUtils.show(getView().findViewById(ViewIds.imvNoRoute));
                }
            }
        });

        getViewModel().getZoneLiveData().observe(getViewLifecycleOwner(), new Observer<ZoneInfo>() {
            @Override
            public void onChanged(ZoneInfo zoneInfo) {
                // A missing zone or blank zone name ends loading in the no-route state; otherwise
                // the name becomes the departure text with the cursor placed after its last
                // character.
                if (zoneInfo == null || zoneInfo.getZoneName() == null || zoneInfo.getZoneName().length() == 0) {
                    ViewUtils.hide(getView().findViewById(ViewIds.progress));
                    ViewUtils.hide(getView().findViewById(ViewIds.tvTitle));
                    ViewUtils.hide(getView().findViewById(ViewIds.rcvRoutes));
                    ViewUtils.show(getView().findViewById(ViewIds.tvNoRoute));
                    ViewUtils.show(getView().findViewById(ViewIds.imvNoRoute));
                } else {
                    ((AppCompatEditText) getView().findViewById(ViewIds.edtDeparture)).setText(zoneInfo.getZoneName());
                    ((AppCompatEditText) getView().findViewById(ViewIds.edtDeparture)).setSelection(zoneInfo.getZoneName().length());
                }
            }
        });
    }
}
