/*
 * Shows incoming booking offers in a list, lets each row accept an offer, drop it or open more
 * options, and closes the host activity once the list is empty. Offers arrive as
 * GroupDispatchEvent on the bus, or through addBookById from the launching intent. onBookOffer
 * checks each offer's remaining time, puts it in the adapter, restarts the one shared countdown
 * and plays the ringtone. Accepting fetches a location and observes the booking-route request; its
 * response returns through BookOfferObserver to handleAcceptResult. Most ways out go through
 * removeBook, and setupAdapter has to run before any method that reads adapter.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.Header;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.dipatching.DispatchActivity;
import com.mivitra.coastcabdriver.R;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * getViewModel can return null: most methods here reject that with Intrinsics.checkNotNull, while
 * a few skip their view-model step instead.
 */
public final class DispatchGroupFragment extends BaseFragment<MainViewModel> {

    static {
        new Companion(null);
    }

    @Inject
    public DispatchGroupFragment() {
    }

    /**
     * Set only by setupAdapter; until then every method that reads it throws
     * UninitializedPropertyAccessException.
     */
    public DispatchAdapter adapter;
    /**
     * One timer serves the whole list: onBookOffer cancels and replaces it for each offer shown,
     * and onDestroyView cancels it.
     */
    public CountDownTimer countDownTimer;

    /**
     * Turns down every offer the adapter shows (loadBooks) and always returns false. Throws
     * UninitializedPropertyAccessException if setupAdapter has not run yet.
     */
    public boolean getRefreshBooks() {
        var it = adapter;
        if (it == null) {
            throw new UninitializedPropertyAccessException("lateinit property adapter has not been initialized");
        }
        var books = it.getBooks();
        var viewModel = getViewModel();
        // When there is no view model, loadBooks is skipped without error.
        if (viewModel != null) {
            viewModel.loadBooks(books);
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dispatch_group_frag;
    }

    /**
     * Starts an accept: shows loading, flags the offer with setBookMarked(true) (removeBook later
     * sets it back to false), then waits for a location. The book id must be non-null, or
     * checkNotNull throws before anything is flagged.
     */
    public final void acceptBook(Book book) {
        showLoading();
        var viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        var bookId = book.getBookId();
        Intrinsics.checkNotNull(bookId);
        viewModel.setBookMarked(bookId, true);
        requestLocation(new Function1<Location, Unit>() {
            @Override
            public Unit invoke(Location location) {
                // The location can arrive after the host activity is gone; in that case only the
                // ringtone is stopped and the request is dropped.
                if (getActivity() == null) {
                    RingtonePrefs.INSTANCE.stop();
                    return Unit.INSTANCE;
                }
                // Without a location no route request is made, so the offer leaves the list
                // through removeBook, which also clears the flag set above.
                if (location == null) {
                    removeBook(book);
                    return Unit.INSTANCE;
                }
                var it = adapter;
                if (it == null) {
                    throw new UninitializedPropertyAccessException("lateinit property adapter has not been initialized");
                }
                // The ids the adapter matches to this offer travel with the request; on success
                // handleAcceptResult removes each of them from the view model.
                var ids = it.getMatchingIds(book.getBookId());
                var viewModel = getViewModel();
                Intrinsics.checkNotNull(viewModel);
                // Observing with the view's lifecycle owner means LiveData stops delivering once
                // the view is destroyed, so handleAcceptResult does not run for a dead view.
                viewModel.getBookingRoute(book, location, ids).observe(
                        getViewLifecycleOwner(),
                        new BookOfferObserver(DispatchGroupFragment.this, ids, book)
                );
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Closes the host activity when the adapter holds no offers. The isAdded check lets late
     * callbacks from the timer, location requests or dialogs call this after the fragment is
     * detached.
     */
    public final void finishIfEmpty() {
        if (!isAdded()) {
            return;
        }
        var it = adapter;
        if (it == null) {
            throw new UninitializedPropertyAccessException("lateinit property adapter has not been initialized");
        }
        if (it.isEmpty()) {
            var activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Runs when the shared countdown finishes. Each id is dropped from the view model only; unlike
     * removeBook, it neither clears the flag nor calls adapter.removeItem, so the screen closes
     * here only if the adapter then reports empty.
     */
    public final void clearAllBooks() {
        var it = adapter;
        if (it == null) {
            throw new UninitializedPropertyAccessException("lateinit property adapter has not been initialized");
        }
        var allBooks = it.getAllBooks();
        for (var book : allBooks) {
            var viewModel = getViewModel();
            Intrinsics.checkNotNull(viewModel);
            var bookId = book.getBookId();
            // A book with a null id makes checkNotNull throw, which ends the loop before the books
            // after it are handled.
            Intrinsics.checkNotNull(bookId);
            viewModel.removeBook(bookId);
        }
        finishIfEmpty();
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            @Nullable Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is the request code that the third row callback passes to startActivityForResult.
        // The result code is not checked, so every return with that request code is handled the
        // same way.
        if (103 == requestCode) {
            var bookId = data == null ? null : data.getStringExtra("bookId");
            // A missing intent, a missing extra or an empty bookId leaves the list unchanged.
            var isEmpty = bookId == null || bookId.length() == 0;
            if (!isEmpty) {
                var viewModel = getViewModel();
                var book = viewModel == null ? null : viewModel.getBookById(bookId);
                var isNull = book == null;
                // When the view model no longer has the book, a bare Book carrying just the id
                // gives removeBook the non-null id its view-model calls need.
                if (isNull) {
                    book = new Book();
                    book.setBookId(bookId);
                }
                removeBook(book);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled first so onTick and onFinish cannot reach the adapter or view
        // model once the view is gone. The ringtone is then stopped and released before super
        // runs.
        var it = countDownTimer;
        if (it != null) {
            it.cancel();
        }
        RingtonePrefs.INSTANCE.stop();
        RingtonePrefs.INSTANCE.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        var it = getView();
        // The header comes from the inflated view and is handed to the host, which must be an
        // AppActivity2 or the cast throws.
        var header = it == null
                ? null
                : (Header) it.findViewById(ViewIds.header);
        Intrinsics
                .checkNotNullExpressionValue(header, "header");
        ((com.ralvalix.driver.AppActivity2<?>) requireActivity()).setHeader(header);
        // setupAdapter must come before addBookById below, because onBookOffer reads adapter and
        // throws if it is unset.
        setupAdapter();
        var hostActivity = getActivity();
        var intent = hostActivity == null ? null : hostActivity.getIntent();
        var bookId = intent == null
                ? null
                : intent.getStringExtra("bookId");
        // Both the single bookId extra and the bookIds list are used; an id present in both
        // reaches addBookById twice.
        var hasBookId = !(bookId == null || bookId.length() == 0);
        if (hasBookId) {
            addBookById(bookId);
        }
        var currentActivity = getActivity();
        var activityIntent = currentActivity == null ? null : currentActivity.getIntent();
        var value = activityIntent == null
                ? null
                : activityIntent.getStringArrayListExtra("bookIds");
        var hasBookIds = value != null && !value.isEmpty();
        if (hasBookIds) {
            for (var id : value) {
                Intrinsics
                        .checkNotNullExpressionValue(id, "id");
                addBookById(id);
            }
        }
        // When the accept extra is true, the single bookId offer is accepted at once. bookId must
        // then be non-null, since checkNotNull throws on null, and nothing happens if the view
        // model has no book with that id.
        var accept = requireActivity()
                .getIntent()
                .getBooleanExtra("accept", false);
        if (accept) {
            var viewModel = getViewModel();
            Intrinsics.checkNotNull(viewModel);
            Intrinsics.checkNotNull(bookId);
            var book = viewModel.getBookById(bookId);
            var isNull = book == null;
            if (isNull) {
                return;
            }
            acceptBook(book);
        }
    }

    /**
     * Handles the route response for an accepted offer. It does nothing without an activity. A
     * null response is read as a null return code and ends in the no-connection alert.
     */
    public final void handleAcceptResult(
            ApiResponse response,
            List<String> ids,
            Book book
    ) {
        var activity = getActivity();
        if (activity == null) {
            return;
        }
        var returnCode = response == null ? null : response.getReturnCode();
        // Only return code 200 counts as success.
        var isSuccess =
                returnCode != null && returnCode == 200;
        if (isSuccess) {
            // Every id matched in acceptBook leaves the view model, not just the accepted book's
            // own id.
            for (var id : ids) {
                var viewModel = getViewModel();
                Intrinsics.checkNotNull(viewModel);
                viewModel.removeBook(id);
            }
            var isReservation = book.isReservation();
            // A reservation keeps this screen open. The book gets update status 2, a BookEvent is
            // posted, an accepted notification is shown using the view model's timeout, and an
            // alert confirms the reservation.
            if (isReservation) {
                book.setUpdateStatus(2);
                getBus().post(new BookEvent(book));
                var notifier = BookingNotifier.INSTANCE;
                var viewModel2 = getViewModel();
                Intrinsics.checkNotNull(viewModel2);
                notifier.showAcceptedNotification(
                        activity,
                        viewModel2.getTimeout(),
                        book
                );
                ViewUtils.showAlertRes(
                        activity,
                        R.string.driver_accept_reservation,
                        0,
                        false,
                        null
                );
            } else {
                // Any other booking ends the offer flow: the ringtone stops, a status is stored,
                // RefreshEvent is posted, and BooksActivity opens for the accepted id while this
                // activity finishes.
                RingtonePrefs.INSTANCE.stop();
                var isFoodOrMart = book.isFoodOrMart();
                // Status choice: food or mart gives 18; a shop-for-you delivery whose cashOnPickUp
                // is exactly false gives 15; anything else gives 3. For example, shop-for-you with
                // a null cashOnPickUp compares unequal to false and gets 3, as does a book with no
                // delivery info.
                if (isFoodOrMart) {
                    var viewModel = getViewModel();
                    Intrinsics.checkNotNull(viewModel);
                    var bookId = book.getBookId();
                    // A null id is passed to setBookStatus as the empty string.
                    var id = bookId
                            == null
                            ? ""
                            : bookId;
                    viewModel.setBookStatus(id, 18);
                } else {
                    var info = book.getDeliveryInfo();
                    var isShopForYou = info == null
                            ? null
                            : info.isShopForYou();
                    if (Intrinsics.areEqual(isShopForYou, true)) {
                        var info2 = book.getDeliveryInfo();
                        var isCash = info2 == null
                                ? null
                                : info2.getCashOnPickUp();
                        if (Intrinsics.areEqual(isCash, false)) {
                            var viewModel = getViewModel();
                            Intrinsics.checkNotNull(viewModel);
                            var bookId = book.getBookId();
                            var id = bookId == null
                                    ? ""
                                    : bookId;
                            viewModel.setBookStatus(id, 15);
                        } else {
                            var viewModel = getViewModel();
                            Intrinsics.checkNotNull(viewModel);
                            var bookId = book.getBookId();
                            var id = bookId == null
                                    ? ""
                                    : bookId;
                            viewModel.setBookStatus(id, 3);
                        }
                    } else {
                        var viewModel = getViewModel();
                        Intrinsics.checkNotNull(viewModel);
                        var bookId = book.getBookId();
                        var id = bookId == null
                                ? ""
                                : bookId;
                        viewModel.setBookStatus(id, 3);
                    }
                }
                getBus().post(new RefreshEvent());
                var companion = BooksActivity.Companion;
                var acceptedBookId = book.getBookId();
                // The BooksActivity intent needs a non-null id, and checkNotNull throws otherwise.
                Intrinsics.checkNotNull(acceptedBookId);
                var intent = companion.createIntent(activity, acceptedBookId, null, null);
                activity.startActivity(intent);
                // Finishing right after startActivity means BooksActivity takes this screen's
                // place.
                activity.finish();
            }
        } else {
            // Each failure code picks its own message. The callback given to every alert calls
            // removeBook, so the offer leaves the list and its flag is cleared; 312 instead opens
            // a dialog and leaves the offer listed.
            if (returnCode != null && returnCode == 304) {
                // Codes 304, 305, 306, 309 and 310 format their string with the book id, while 308
                // and 301 use fixed strings.
                var string = getString(R.string.error_another_driver_accept, book.getBookId());
                Intrinsics
                        .checkNotNullExpressionValue(
                                string,
                                "getString(\n                        R.string.error_another_driver_accept,\n                        book.bookId\n                    )"
                        );
                ViewUtils.showAlert(
                        activity,
                        string,
                        false,
                        (new Function0<Unit>() {
                            public final void retry() {
                                removeBook(book);
                            }

                            @Override
                            public Unit invoke() {
                                retry();
                                return Unit.INSTANCE;
                            }
                        })
                );
            } else if (returnCode != null && returnCode == 305) {
                var string = getString(
                        R.string.market_error_cancel_pax,
                        book.getBookId()
                );
                Intrinsics
                        .checkNotNullExpressionValue(
                                string,
                                "getString(\n                        R.string.market_error_cancel_pax,\n                        book.bookId\n                    )"
                        );
                ViewUtils.showAlert(
                        activity,
                        string,
                        false,
                        (new Function0<Unit>() {
                            public final void retry() {
                                removeBook(book);
                            }

                            @Override
                            public Unit invoke() {
                                retry();
                                return Unit.INSTANCE;
                            }
                        })
                );
            } else if (returnCode != null && returnCode == 306) {
                var string = getString(
                        R.string.market_error_cancel_cc,
                        book.getBookId()
                );
                Intrinsics
                        .checkNotNullExpressionValue(
                                string,
                                "getString(\n                        R.string.market_error_cancel_cc,\n                        book.bookId\n                    )"
                        );
                ViewUtils.showAlert(
                        activity,
                        string,
                        false,
                        (new Function0<Unit>() {
                            public final void retry() {
                                removeBook(book);
                            }

                            @Override
                            public Unit invoke() {
                                retry();
                                return Unit.INSTANCE;
                            }
                        })
                );
            } else if (returnCode != null && returnCode == 308) {
                ViewUtils.showAlertRes(
                        activity,
                        R.string.market_error_balance,
                        0,
                        false,
                        (new Function0<Unit>() {
                            public final void retry() {
                                removeBook(book);
                            }

                            @Override
                            public Unit invoke() {
                                retry();
                                return Unit.INSTANCE;
                            }
                        })
                );
            } else if (returnCode != null && returnCode == 309) {
                var string = getString(
                        R.string.market_error_cancel_web_booking,
                        book.getBookId()
                );
                Intrinsics
                        .checkNotNullExpressionValue(
                                string,
                                "getString(\n                        R.string.market_error_cancel_web_booking,\n                        book.bookId\n                    )"
                        );
                ViewUtils.showAlert(
                        activity,
                        string,
                        false,
                        (new Function0<Unit>() {
                            public final void retry() {
                                removeBook(book);
                            }

                            @Override
                            public Unit invoke() {
                                retry();
                                return Unit.INSTANCE;
                            }
                        })
                );
            } else if (returnCode != null && returnCode == 310) {
                var string = getString(
                        R.string.market_error_cancel_timeout,
                        book.getBookId()
                );
                Intrinsics
                        .checkNotNullExpressionValue(
                                string,
                                "getString(\n                        R.string.market_error_cancel_timeout,\n                        book.bookId\n                    )"
                        );
                ViewUtils.showAlert(
                        activity,
                        string,
                        false,
                        (new Function0<Unit>() {
                            public final void retry() {
                                removeBook(book);
                            }

                            @Override
                            public Unit invoke() {
                                retry();
                                return Unit.INSTANCE;
                            }
                        })
                );
            } else if (returnCode != null && returnCode == 312) {
                // The dialog is built from the response's own message, buttons and banner; see
                // showActionDialog.
                showActionDialog(response);
            } else if (returnCode == null || returnCode != 301) {
                ViewUtils.showAlertRes(
                        activity,
                        R.string.error_no_connection,
                        0,
                        false,
                        (new Function0<Unit>() {
                            public final void retry() {
                                removeBook(book);
                            }

                            @Override
                            public Unit invoke() {
                                retry();
                                return Unit.INSTANCE;
                            }
                        })
                );
            } else {
                ViewUtils.showAlertRes(
                        activity,
                        R.string.error_overlap_time,
                        0,
                        false,
                        (new Function0<Unit>() {
                            public final void retry() {
                                removeBook(book);
                            }

                            @Override
                            public Unit invoke() {
                                retry();
                                return Unit.INSTANCE;
                            }
                        })
                );
            }
        }
    }

    /**
     * Otto bus handler, also called directly by addBookById. The offer is shown only if the view
     * model holds a book with the event's id.
     */
    @Subscribe
    public final void onBookOffer(GroupDispatchEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        var viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        var it = viewModel.getBookById(event.getBookId());
        if (it != null) {
            var offerInterval = it.getOfferInterval();
            Intrinsics.checkNotNull(offerInterval);
            // Remaining time is the offer interval minus the time since the book was received, all
            // in milliseconds, and offerInterval must parse as a long. Example: interval "30000"
            // received 12000 ms ago leaves 18000, so the offer is shown; received 31000 ms ago it
            // gives -1000 and is skipped.
            var remaining = Long.parseLong(offerInterval) - (System.currentTimeMillis() - it.getReceivedTime());

            var isOver = remaining <= 0L;
            if (isOver) {
                // An expired offer is never added, and finishIfEmpty may then close the screen if
                // nothing else is listed.
                finishIfEmpty();
                return;
            } else {
                var it2 = adapter;
                if (it2 == null) {
                    throw new UninitializedPropertyAccessException("lateinit property adapter has not been initialized");
                }
                // The offer is removed before being added again, so a repeated event for an offer
                // already listed goes through removeItem before addItem. The whole list is then
                // redrawn.
                it2.removeItem(it);
                adapter.addItem(it);

                adapter.notifyDataSetChanged();
                // Only one countdown runs: each offer shown cancels the previous one, so the
                // newest offer's full interval, not its remaining time, decides when onFinish
                // clears every offer.
                var countDown = countDownTimer;
                if (countDown != null) {
                    countDown.cancel();
                }
                var interval = 0L;
                var it3 = it.getOfferInterval();
                if (it3 != null) {
                    interval = Long.parseLong(it3);
                } else {
                    interval = 30000L;
                }
                // Ticks every 200 ms; when it finishes, clearAllBooks handles the whole list.
                countDownTimer = new CountDownTimer(interval, 200L) {
                    @Override
                    public void onFinish() {
                        clearAllBooks();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each row shows what is left of its own offer; an offer whose time is up
                        // leaves the list.
                        for (var book : adapter.getAllBooks()) {
                            if (adapter.timeLeft(book) <= 0L) removeBook(book);
                        }
                        adapter.notifyDataSetChanged();
                    }
                };
                countDownTimer.start();
                // The ringtone plays with the view model's ringtone setting each time an offer is
                // shown.
                RingtonePrefs prefs = RingtonePrefs.INSTANCE;
                Context context = requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                viewModel = getViewModel();
                Intrinsics.checkNotNull(viewModel);
                prefs.playNotification(context, viewModel.getRingtoneSetting());
                // Reports this offer together with a fresh location to the view model; see
                // updateLocation.
                updateLocation(it);
                var notificationContext = getContext();
                // Clears any notification posted under the tag "direct_tag" whose id is this
                // book's hashCode. Without a context or NotificationManager the step is skipped.
                var service = notificationContext == null
                        ? null
                        : notificationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                var manager = service instanceof NotificationManager ? (NotificationManager) service : null;

                if (manager != null) {
                    manager.cancel("direct_tag", it.hashCode());
                }
            }
        } else {
            // The offer is no longer stored (withdrawn or taken): it leaves the list.
            var gone = new Book();
            gone.setBookId(event.getBookId());
            removeBook(gone);
        }
    }

    /**
     * Builds the DispatchAdapter with three row callbacks and attaches it to rcv_dispatch. It must
     * run after the view exists: each findViewById result is cast and used without a null check,
     * so a null root throws a NullPointerException.
     */
    public final void setupAdapter() {
        var viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // First callback: accepting a row goes through acceptBook.
        var selectCallback = new Function1<Book, Unit>() {
            @Override
            public Unit invoke(Book it) {
                Intrinsics.checkNotNullParameter(it, "it");
                acceptBook(it);
                return Unit.INSTANCE;
            }
        };
        // Turns down only this offer and then drops it from the list.
        var selectCallback2 = new Function1<Book, Unit>() {
            @Override
            public Unit invoke(Book book) {
                Intrinsics.checkNotNullParameter(book, "book");
                var viewModel = getViewModel();
                Intrinsics.checkNotNull(viewModel);
                // loadBooks gets a one-item list here; getRefreshBooks makes the same call with
                // every listed offer.
                viewModel.loadBooks(ArrayUtils.toList(new Book[] {book}));
                removeBook(book);
                return Unit.INSTANCE;
            }
        };
        // Third callback: with intercity enabled, it opens the DispatchActivity group screen for
        // the book with request code 103, which onActivityResult handles; otherwise it shows the
        // options dialog.
        var selectCallback3 = new Function1<Book, Unit>() {
            @Override
            public Unit invoke(Book book) {
                Intrinsics.checkNotNullParameter(book, "book");
                var viewModel = getViewModel();
                Intrinsics.checkNotNull(viewModel);
                if (viewModel.isIntercityEnabled()) {
                    Fragment fragment = DispatchGroupFragment.this;
                    var companion = DispatchActivity.IntentFactory;
                    var context = fragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    fragment.startActivityForResult(companion.createGroupIntent(context, book.getBookId(), true), 103);
                } else {
                    showOptionsDialog();
                }
                return Unit.INSTANCE;
            }
        };
        adapter = new DispatchAdapter(viewModel, selectCallback, selectCallback2, selectCallback3);
        // Stable ids are set before setAdapter, because RecyclerView rejects that change once the
        // adapter has observers.
        adapter.setHasStableIds(true);
        var root = getView();
        var recyclerView = (RecyclerView) (root == null ? null : root.findViewById(ViewIds.rcv_dispatch));
        recyclerView.setAdapter(adapter);
        var root2 = getView();
        var recyclerView2 = (RecyclerView) (root2 == null ? null : root2.findViewById(ViewIds.rcv_dispatch));
        // A vertical, non-reversed list; 1 is LinearLayoutManager's vertical orientation.
        recyclerView2.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
        DividerDecoration divider = new DividerDecoration(getActivity(), 1);
        var hostActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
        Drawable drawable = ViewUtils.getDrawable(hostActivity, R.drawable.line_divider_12);
        // The divider drawable must resolve, or checkNotNull throws.
        Intrinsics.checkNotNull(drawable);
        divider.setDrawable(drawable);
        var root3 = getView();
        var recyclerView3 = (RecyclerView) (root3 == null ? null : root3.findViewById(ViewIds.rcv_dispatch));
        recyclerView3.addItemDecoration(divider);
    }

    /**
     * Registers the id with BookStorage as both known and current, then delivers the offer
     * synchronously rather than through the bus.
     */
    public final void addBookById(String bookId) {
        BookStorage.Companion.getBookIds().add(bookId);
        BookStorage.Companion.setCurrentBookId(bookId);
        // onBookOffer runs at once, so adapter must already be set; onViewCreated does this by
        // calling setupAdapter first.
        this.onBookOffer(new GroupDispatchEvent(bookId));
    }

    /**
     * The common way out for an offer: drops it from the view model, clears the flag acceptBook
     * set, removes its row, redraws and may close the screen. It does nothing once the fragment is
     * detached. The book id must be non-null whenever a view model exists.
     */
    public final void removeBook(Book book) {
        if (!isAdded()) {
            return;
        }
        var viewModel = getViewModel();
        if (viewModel != null) {
            var bookId = book.getBookId();
            Intrinsics.checkNotNull(bookId);
            viewModel.removeBook(bookId);
        }

        // The view model is fetched again; if it is null, only the adapter steps run.
        viewModel = getViewModel();
        if (viewModel != null) {
            var bookId = book.getBookId();
            Intrinsics.checkNotNull(bookId);
            viewModel.setBookMarked(bookId, false);
        }

        var it = adapter;
        if (it == null) {
            throw new UninitializedPropertyAccessException("lateinit property adapter has not been initialized");
        } else {
            it.removeItem(book);
            var current = adapter;
            if (current == null) {
                throw new UninitializedPropertyAccessException("lateinit property adapter has not been initialized");
            } else {
                current.notifyDataSetChanged();
                finishIfEmpty();
            }
        }
    }

    /**
     * Requests the current location and passes it to receivedMP together with the book and its
     * getBookFrom value. A null location is passed on unchanged, and without a view model nothing
     * is reported.
     */
    public final void updateLocation(Book book) {
        requestLocation(new Function1<Location, Unit>() {
            @Override
            public Unit invoke(Location location) {
                var viewModel = getViewModel();
                if (viewModel != null) {
                    viewModel.receivedMP(book, book.getBookFrom(), location);
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Shows the dialog for return code 312; nothing happens without an activity. With no buttons a
     * default config is used and the deeplink stays null; otherwise the first button gives the
     * primary text, colours and deeplink, and a second button, if present, the secondary ones.
     */
    public final void showActionDialog(ApiResponse response) {
        var activity = getActivity();
        if (activity == null) {
            return;
        }
        // The Ref holder is the same cell DeeplinkAction reads when invoked, so the deeplink set
        // below is what it opens.
        var deepLink = new Ref.ObjectRef<String>();
        ConfirmDialogConfig config;
        Collection<?> buttons = response.getButtons();
        var isEmpty = buttons == null || buttons.isEmpty();
        if (isEmpty) {
            config = new ConfirmDialogConfig(
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    511,
                    null
            );
        } else {
            var primaryButtons = response.getButtons();
            Intrinsics
                    .checkNotNull(primaryButtons);
            // The emptiness check above ensures there is a first button.
            var primary = primaryButtons.get(0);
            Intrinsics
                    .checkNotNullExpressionValue(
                            primary,
                            "it.buttons!![0]"
                    );
            deepLink.element = primary.getDeeplink();
            ActionButton secondary = null;

            // The second button is optional
            try {
                var allButtons = response.getButtons();
                Intrinsics.checkNotNull(allButtons);
                secondary = allButtons.get(1);
            } catch (Throwable ignored) {
            }

            // The banner is read by casting the response to ApiResponse2, so a response with
            // buttons must be of that type or the cast throws.
            config = new ConfirmDialogConfig(
                    0,
                    primary.getText(),
                    primary.getBackgroundColor(),
                    primary.getTextColor(),
                    secondary == null
                            ? null
                            : secondary.getText(),
                    secondary == null
                            ? null
                            : secondary.getBackgroundColor(),
                    secondary == null
                            ? null
                            : secondary.getTextColor(),
                    ((ApiResponse2) response).getBanner(),
                    false,
                    257,
                    null
            );
        }

        // A null message is shown as an empty string. DeeplinkAction is passed as the dialog's
        // last callback and opens nothing when no intent can be built.
        String message = response.getMessage();
        ViewUtils.showConfigDialog(
                activity,
                message == null
                        ? ""
                        : message,
                config,
                null,
                new DeeplinkAction(deepLink, activity, this)
        );
    }

    /**
     * Opens DetailsDialogFragment with the view model's status text and auth token. The option
     * handler returns true for every option; only option 1 also calls setPromoTrue.
     */
    public final void showOptionsDialog() {
        var dialog = new DetailsDialogFragment();
        var viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        dialog.setStatusText(viewModel.getStatusText());
        var baseViewModel = (MainViewModel) getViewModel();
        Intrinsics.checkNotNull(baseViewModel);
        dialog.setAuthToken(baseViewModel.getAuthToken());
        dialog.setOnOption(new Function1<Integer, Boolean>() {
            @Override
            public Boolean invoke(Integer it) {
                if (it == 1) {
                    var viewModel = getViewModel();
                    Intrinsics.checkNotNull(viewModel);
                    viewModel.setPromoTrue();
                }

                return true;
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Has no members; the constructor taking a DefaultConstructorMarker only delegates to the
     * no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
