/*
 * Shows one delivery booking to a driver, lets them accept it or start the job, and toggles
 * between a details panel and a map with markers and a route line. onViewCreated binds observers
 * on the view model's results, then either renders the injected book at once or, when the activity
 * intent's isFCM extra or the book's own isFCM flag is set, reloads it through loadBookInfo and
 * renders on arrival. showBookDetails fills the labels, calls showDeliveryInfo for the party rows
 * and menu data, and wires the accept or start button, whose location callbacks lead to the view
 * model and back into handleAcceptResult or handleStartResult. Error paths first try a
 * server-configured message through showServerError and fall back to local string resources. The
 * fields book, route, the marker fields, mapOverlays, bottomSheetBehavior and navigateItem hold
 * the state these methods share.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity;
import com.ralvalix.driver.ui.facemask.FaceMaskActivity;
import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.QUpBottomSheetBehavior;
import com.mivitra.lib.ui.TextView;
import com.mivitra.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The type argument ties getViewModel() to DeliveryViewModel; every load, result stream and
 * setting such as the distance unit, time format and fleet name is read from that view model.
 */
public final class DeliveryFragment extends BaseFragment<DeliveryViewModel> {
    /**
     * Request code for FaceMaskActivity; confirmStartJob starts the activity with it and
     * onActivityResult matches it to run confirmStartJob again after a RESULT_OK.
     */
    private static final int FACE_MASK_REQ_CODE = 105;

    /**
     * Injected, then replaced by the bookInfo observer in onViewCreated. After the null guard in
     * onViewCreated, several methods read it without checking for null again.
     */
    @Inject
    public Book book;
    /**
     * Set in onViewCreated from the frPackageInfoDetail view; onBackPressed and the sheet state
     * callback read its current state to decide titles and back handling.
     */
    public QUpBottomSheetBehavior<?> bottomSheetBehavior;
    /**
     * Set in onCreateOptionsMenu, so it stays null until the menu exists; each use checks for null
     * before toggling visibility.
     */
    public MenuItem navigateItem;
    /**
     * While true, refreshLocation returns at once; setLocating is the only writer in this class.
     */
    public boolean locating;
    /**
     * Removed from the map before a new pickup marker is built in drawDeliveryRoute, so at most
     * one pickup marker stays drawn.
     */
    public MapMarker<Object> pickupMarker;
    public MapMarker<Object> merchantMarker;
    /**
     * Each drawDeliveryRoute removes every marker in the current list first; a new list is only
     * created when the booking has at least one recipient.
     */
    public ArrayList<MapMarker<Object>> recipientMarkers;
    /**
     * Last route from the route display result; drawDeliveryRoute draws this cached route instead
     * of requesting a new one when it is set.
     */
    public DirectionRoute route;
    /**
     * Filled from getCheckDistanceResult; it keeps its last value when a null route arrives.
     */
    public double routeDistance;
    // Polylines drawn on the map; their type depends on the active map provider
    public ArrayList<Object> mapOverlays = new ArrayList<>();

    /**
     * No-argument constructor exposed to the injector; the book field is filled by injection
     * afterwards.
     */
    @Inject
    public DeliveryFragment() {}

    /**
     * Reports a failed or cancelled job and closes the host activity. The server message, or the
     * toast when no server message exists, is shown first, and the activity finishes in either
     * case.
     */
    public final void finishOnCancel() {
        if (!showServerError("error_cancel_job", null, null)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ViewUtils.showToast(activity, R.string.error_cancel_job, false);
            }
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The number is handed on to ViewUtils.loadBitmap; drawDeliveryRoute passes null for plain
     * markers and a 1-based index for numbered recipient markers. requireContext throws if the
     * fragment is no longer attached.
     */
    public final Bitmap createMarkerBitmap(int iconId, Integer number) {
        Context context = requireContext();
        return ViewUtils.loadBitmap(context, iconId, number);
    }

    /**
     * A null currency falls back to "USD" here; the menu id can be null when the booking has no
     * first recipient or merchant with menu data.
     */
    public final void loadMenuPrice(String menuId, String currencyIso) {
        DeliveryViewModel viewModel = getViewModel();
        viewModel.loadMenuItems(menuId, currencyIso == null ? "USD" : currencyIso);
    }

    /**
     * initialIndex selects the page to open first: merchants and the order link pass 0, recipient
     * rows pass their own list position. The food-or-mart flag of the booking is passed along too.
     */
    public final void openPackageInfoActivity(Book currentBook, Integer initialIndex) {
        PackageInfoActivity.Companion companion = PackageInfoActivity.Companion;
        Context context = requireContext();
        startActivity(companion.createIntent(context, currentBook, initialIndex, currentBook.isFoodOrMart()));
    }

    /**
     * Returns true when the press was consumed. Trace: sheet expanded, so it collapses and returns
     * true; sheet not expanded but map shown, so showBookInfo runs and returns true; otherwise
     * false lets the host handle back.
     */
    @Override
    public boolean onBackPressed() {
        QUpBottomSheetBehavior<?> behavior = bottomSheetBehavior;
        // state is null when no sheet behavior was set, which takes the same path as any state
        // other than expanded.
        Integer state = behavior == null ? null : behavior.getState();
        if (state == null || state != BottomSheetBehavior.STATE_EXPANDED) {
            View root = getView();
            if (((QUpMap) (root != null ? root.findViewById(ViewIds.map) : null)).isShown()) {
                showBookInfo();
                return true;
            }
            return false;
        }
        // Re-read from the field before collapsing, and only collapsed when still non-null.
        QUpBottomSheetBehavior<?> current = bottomSheetBehavior;
        if (current != null) {
            current.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        return true;
    }

    /**
     * Handles the accept result. Any code other than 200 maps to one server-message key with a
     * local string fallback; codes outside 301 to 311 show nothing. On 200, reservations stay on
     * screen behind an alert, while other bookings jump straight to the bookings screen.
     */
    public final void handleAcceptResult(ApiResponse2 response) {
        Book current = book;
        // Label used in the fallback messages, for example id "A12" gives "#A12"; with no book the
        // text becomes "#null".
        String bookId = String.format("#%s", current == null ? null : current.getBookId());
        int returnCode = response.getReturnCode();
        if (returnCode != 200) {
            // Each case follows the same shape: showServerError returns true when it showed a
            // dialog, so the local fallback only runs when the server has no message for that key,
            // and it is skipped when the fragment has no activity.
            switch (returnCode) {
                case 301:
                    if (!showServerError("error_order_overlap", null, null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        ViewUtils.showToast(activity, R.string.error_order_overlap, true);
                    }
                    break;
                case 302:
                    // The job limit from the response is passed as the limit argument so the
                    // server template can include it; the local fallback formats the same number
                    // into its string.
                    if (!showServerError("error_limit_job", String.valueOf(response.getLimit()), null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        String errMsg = getString(R.string.error_limit_job, response.getLimit());
                        ViewUtils.showMessage(activity, errMsg, true);
                    }
                    break;
                case 303:
                    // Same as the 302 case, but with the per-day limit key and string.
                    if (!showServerError("error_limit_job_per_day", String.valueOf(response.getLimit()), null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        String errMsg = getString(R.string.error_limit_job_per_day, response.getLimit());
                        ViewUtils.showMessage(activity, errMsg, true);
                    }
                    break;
                case 304:
                    // Server key and local resource name differ slightly here; the local text
                    // embeds the "#id" label.
                    if (!showServerError("error_another_driver_accepted", null, null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        String body = getString(R.string.error_another_driver_accept, bookId);
                        ViewUtils.showMessage(activity, body, true);
                    }
                    break;
                case 305:
                    if (!showServerError("error_pax_canceled", null, null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        String body = getString(R.string.error_pax_canceled, bookId);
                        ViewUtils.showMessage(activity, body, true);
                    }
                    break;
                case 306:
                    if (!showServerError("error_cc_canceled", null, null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        String body = getString(R.string.error_cc_canceled, bookId);
                        ViewUtils.showMessage(activity, body, true);
                    }
                    break;
                case 307:
                    if (!showServerError("error_job_timeout", null, null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        String body = getString(R.string.error_job_timeout, bookId);
                        ViewUtils.showMessage(activity, body, true);
                    }
                    break;
                case 308:
                    // Only fallback in this switch apart from 301 and 311 that uses a toast
                    // resource instead of a formatted message.
                    if (!showServerError("market_error_balance", null, null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        ViewUtils.showToast(activity, R.string.market_error_balance, true);
                    }
                    break;
                case 309:
                    if (!showServerError("error_wb_canceled", null, null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        String body = getString(R.string.error_wb_canceled, bookId);
                        ViewUtils.showMessage(activity, body, true);
                    }
                    break;
                case 310:
                    if (!showServerError("error_timeout_canceled", null, null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        String body = getString(R.string.error_timeout_canceled, bookId);
                        ViewUtils.showMessage(activity, body, true);
                    }
                    break;
                case 311:
                    if (!showServerError("error_driver_is_book_off_2", null, null)) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        ViewUtils.showToast(activity, R.string.error_driver_is_book_off_2, true);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Reservation path: the book is marked with update status 2 and broadcast, a
            // notification is shown with the view model's pending count, then an alert. Only when
            // the alert is dismissed is a BookingEvent posted and the activity finished.
            if (book.isReservation()) {
                book.setUpdateStatus(2);
                // If this fragment is registered on the bus, its own onBookEvent receives this
                // event but ignores it, because it only reacts to update status -1 and -2.
                getBus().post(new BookEvent(book));
                BookingNotifier.INSTANCE.showNotification(requireActivity(), getViewModel().getPendingCount(), book);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ViewUtils.showAlertRes(activity, R.string.accept_order_ok, 0, false,
                            (Function0<Unit>) () -> {
                                getBus().post(new BookingEvent(book));
                                Activity currentActivity = getActivity();
                                if (currentActivity != null) {
                                    currentActivity.finish();
                                }
                                return Unit.INSTANCE;
                            });
                }
            } else {
                // Immediate booking path: without an activity nothing happens. Otherwise the
                // refresh is posted, the bookings screen opens for this book id and the current
                // activity finishes, the same sequence used after a successful start and in
                // onViewCreated for started trips.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                getBus().post(new RefreshEvent());
                BooksActivity.Companion companion = BooksActivity.Companion;
                String id = book.getBookId();
                activity.startActivity(companion.createIntent(activity, id, null, null));
                activity.finish();
            }
        }
    }

    /**
     * Handles the start-job result. A null response or code ends in finishOnCancel; 1 opens the
     * bookings screen; 2 and 3 show messages; 5 and 6 show start-trip errors; any other code,
     * including 4, also ends in finishOnCancel.
     */
    public final void handleStartResult(JobStartResponse response) {
        Integer returnCode = response == null ? null : response.getReturnCode();
        if (returnCode == null) {
            finishOnCancel();
            return;
        }
        switch (returnCode) {
            case 1: {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                getBus().post(new RefreshEvent());
                BooksActivity.Companion companion = BooksActivity.Companion;
                String id = book.getBookId();
                activity.startActivity(companion.createIntent(activity, id, null, null));
                activity.finish();
                break;
            }
            case 2:
                if (!showServerError("error_has_other_job", null, null)) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ViewUtils.showToast(activity, R.string.error_has_other_job, false);
                    }
                }
                break;
            case 3:
                if (!showServerError("error_driver_is_book_off", null, null)) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ViewUtils.showToast(activity, R.string.error_driver_is_book_off, false);
                    }
                }
                break;
            case 5:
                // Code 5 carries no time, so showStartTripError uses the general not-allowed
                // message.
                showStartTripError(null);
                break;
            case 6:
                // Code 6 passes the minimum start time from the response, which showStartTripError
                // formats into the message.
                showStartTripError(response.getMinStartReservation());
                break;
            default:
                finishOnCancel();
                break;
        }
    }

    /**
     * Rebuilds the package list from a menu detail response. Food and mart bookings are skipped,
     * since their items are reached through the order link instead. The container is cleared
     * first, so a repeated result replaces the rows instead of appending to them.
     */
    public final void showPackageInfo(Book currentBook, MenuDetailResponse response) {
        if (currentBook.isFoodOrMart()) {
            return;
        }
        if (response == null) {
            return;
        }
        View root = getView();
        ((LinearLayout) (root == null ? null : root.findViewById(ViewIds.viewPackageInfo))).removeAllViews();
        Iterable<PackageItem> data = response.getData();
        if (data != null) {
            for (PackageItem item : data) {
                // Items whose getValidData is false are left out, so an all-invalid response
                // leaves the container empty.
                if (item.getValidData()) {
                    FragmentActivity activity = requireActivity();
                    PackageItemView itemView = PackageItemViewFactory.create(item, activity);
                    View container = getView();
                    ((LinearLayout) (container == null ? null : container.findViewById(ViewIds.viewPackageInfo)))
                            .addView(itemView.getView());
                }
            }
        }
    }

    /**
     * Starts map setup from the current location. The callback runs later, so it checks isAdded
     * before touching views; a null location is passed on to initMap as a null position instead of
     * stopping the setup.
     */
    public final void refreshLocation() {
        if (locating) {
            return;
        }
        requestLocation((Function1<Location, Unit>) location -> {
            LatLng latLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
            if (!isAdded()) {
                return Unit.INSTANCE;
            }
            View root = getView();
            QUpMap map = (QUpMap) (root != null ? root.findViewById(ViewIds.map) : null);
            FragmentManager childFragmentManager = getChildFragmentManager();
            DeliveryViewModel viewModel = getViewModel();
            // The view model's auto-assign flag and a MapInitCallback bound to this fragment are
            // handed to the map together with the child fragment manager.
            map.initMap(childFragmentManager, viewModel.isAutoAssign(), latLng, new MapInitCallback(this), true);
            return Unit.INSTANCE;
        });
    }

    /**
     * Adds one row per party to viewPersonalInfo in a fixed order: pickup, then each merchant,
     * then each recipient, and finally starts the menu detail load that later fills the package
     * list. It returns early when the booking, its delivery info or its recipient list is missing.
     */
    public final void showDeliveryInfo(Book currentBook) {
        DeliveryInfo deliveryInfo = currentBook == null ? null : currentBook.getDeliveryInfo();
        if (deliveryInfo == null) {
            return;
        }
        ArrayList<DeliveryInfo.Recipient> recipients = deliveryInfo.getRecipients();
        if (recipients == null) {
            return;
        }
        // itemCount is the number of recipients only; it is passed to every row and later decides
        // between the single and multi-recipient package display.
        int itemCount = recipients.size();
        DeliveryViewModel viewModel = getViewModel();
        int recipientCount = viewModel.getActiveCount();
        // Status 2 is the same value that makes showBookDetails offer the start-job button instead
        // of accept.
        boolean isStarted = currentBook.getStatus() == 2;
        DeliveryInfo.Recipient pickup = deliveryInfo.getPickup();
        // The pickup row is added only when the pickup has an address object.
        if ((pickup == null ? null : pickup.getAddress()) != null) {
            Context context = requireContext();
            PickupCallback pickupCallback = new PickupCallback(currentBook, this);
            // The pickup row has no package action and no cart update.
            PartyView pickupView = new PartyView(context, deliveryInfo.getPickup(), 0, recipientCount, itemCount,
                    isStarted, currentBook.isFoodOrMart(), false, null, null, pickupCallback);
            View root = getView();
            ((LinearLayout) (root == null ? null : root.findViewById(ViewIds.viewPersonalInfo))).addView(pickupView);
        }
        ArrayList<DeliveryInfo.Recipient> merchantList = deliveryInfo.getMerchants();
        if (merchantList != null) {
            for (DeliveryInfo.Recipient merchant : merchantList) {
                Context context = requireContext();
                // Merchant rows always open the package screen at index 0.
                Function0<Unit> openPackageInfoAction = () -> {
                    openPackageInfoActivity(currentBook, 0);
                    return Unit.INSTANCE;
                };
                // Shows the tapped merchant's phone number in a message.
                Function1<DeliveryInfo.Recipient, Unit> textCallback = it -> {
                    ViewUtils.showMessage(getActivity(), it.getPhone(), true, false);
                    return Unit.INSTANCE;
                };
                // Merchant rows get the package-info action but no cart update.
                PartyView itemView = new PartyView(context, merchant, 1, recipientCount, itemCount, isStarted,
                        currentBook.isFoodOrMart(), false, openPackageInfoAction, null, textCallback);
                View root = getView();
                ((LinearLayout) (root == null ? null : root.findViewById(ViewIds.viewPersonalInfo))).addView(itemView);
            }
        }
        ArrayList<DeliveryInfo.Recipient> recipientList = deliveryInfo.getRecipients();
        if (recipientList != null) {
            int index = 0;
            for (DeliveryInfo.Recipient party : recipientList) {
                // Final copy of the loop index for the lambda, so each recipient row opens the
                // package screen at its own position.
                final int position = index;
                Context context = requireContext();
                Function0<Unit> openPackageInfoAction = () -> {
                    openPackageInfoActivity(currentBook, position);
                    return Unit.INSTANCE;
                };
                RecipientCallback recipientCallback = new RecipientCallback(currentBook, this);
                // Only recipient rows pass true at position 7.
                PartyView itemView = new PartyView(context, party, index + 2, recipientCount, itemCount, isStarted,
                        currentBook.isFoodOrMart(), true, openPackageInfoAction, null, recipientCallback);
                View root = getView();
                ((LinearLayout) (root == null ? null : root.findViewById(ViewIds.viewPersonalInfo))).addView(itemView);
                index++;
            }
        }
        // Chooses which party's menu data feeds loadMenuDetail. Food or mart uses the first
        // merchant; other bookings with more than one recipient hide the package list and load
        // nothing; single-recipient shop-for-you uses the first merchant, otherwise the first
        // recipient.
        DeliveryInfo.MenuData menuData = null;
        if (currentBook.isFoodOrMart()) {
            ArrayList<DeliveryInfo.Recipient> merchants = deliveryInfo.getMerchants();
            if (merchants != null) {
                DeliveryInfo.Recipient first = CollectionsKt.firstOrNull(merchants);
                if (first != null) {
                    menuData = first.getMenuData();
                }
            }
            // With no menu data nothing is loaded, and the package list keeps whatever it showed
            // before.
            if (menuData == null) {
                return;
            }
            String currencyISO = currentBook.getCurrencyISO();
            // A missing currency becomes an empty string here, unlike loadMenuPrice, which falls
            // back to "USD".
            getViewModel().loadMenuDetail(menuData, currencyISO != null ? currencyISO : "");
        } else if (itemCount > 1) {
            // Example: three recipients on a parcel booking gives itemCount 3, so the list is
            // hidden and no menu detail is requested.
            View root = getView();
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.viewPackageInfo));
        } else {
            if (deliveryInfo.isShopForYou()) {
                ArrayList<DeliveryInfo.Recipient> merchants = deliveryInfo.getMerchants();
                if (merchants != null) {
                    DeliveryInfo.Recipient first = CollectionsKt.firstOrNull(merchants);
                    if (first != null) {
                        menuData = first.getMenuData();
                    }
                }
            } else {
                ArrayList<DeliveryInfo.Recipient> recipientParties = deliveryInfo.getRecipients();
                if (recipientParties != null) {
                    // Uses get(0) rather than firstOrNull; the list was already confirmed non-null
                    // at the top of the method.
                    DeliveryInfo.Recipient first = recipientParties.get(0);
                    if (first != null) {
                        menuData = first.getMenuData();
                    }
                }
            }
            if (menuData == null) {
                return;
            }
            String currencyISO = currentBook.getCurrencyISO();
            getViewModel().loadMenuDetail(menuData, currencyISO != null ? currencyISO : "");
        }
    }

    /**
     * Fills the whole details view from book. It also starts the party list, the accept or start
     * button, and a location-based direction request. Returns at once when there is no booking.
     */
    public final void showBookDetails() {
        // Everything below reads currentBook; only the duration and distance lines re-read the
        // field.
        Book currentBook = book;
        if (currentBook == null) {
            return;
        }
        View root = getView();
        // Food and mart bookings show an item value and a note; other bookings hide those views
        // and show a cash-on-delivery or cash-on-pickup amount instead.
        if (currentBook.isFoodOrMart()) {
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.imvDetailItemValue));
            EtaFare etaFare = currentBook.getEtaFare();
            double itemFee = etaFare == null ? 0.0 : etaFare.getItemValue();
            // The item value row is only shown for a positive fee; a missing EtaFare counts as 0.0
            // and leaves the row as the layout had it.
            if (itemFee > 0.0) {
                ViewUtils.show(root == null ? null : root.findViewById(ViewIds.viewItemValue));
                Spanned itemValue = HtmlCompat.fromHtml(getString(R.string.item_value_format,
                        CurrencyFormatter.INSTANCE.format(currentBook.getCurrencyISO(), itemFee)),
                        HtmlCompat.FROM_HTML_MODE_COMPACT);
                DeliveryInfo deliveryInfo = currentBook.getDeliveryInfo();
                ArrayList<DeliveryInfo.Recipient> merchants = deliveryInfo == null ? null : deliveryInfo.getMerchants();
                DeliveryInfo.Recipient firstMerchant = merchants == null ? null : CollectionsKt.firstOrNull(merchants);
                Boolean isPreferred = firstMerchant == null ? null : firstMerchant.isPreferred();
                // A preferred first merchant with online payment hides the amount and titles the
                // row as no payment needed; offline payment, or a merchant that is not preferred,
                // shows the formatted amount with the need-to-pay title.
                if (Boolean.TRUE.equals(isPreferred) && !currentBook.isOfflinePayment()) {
                    ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvItemValue));
                    ((TextView) (root == null ? null : root.findViewById(ViewIds.tvItemValueTitle)))
                            .setText(getString(R.string.no_need_to_pay));
                } else {
                    ((TextView) (root == null ? null : root.findViewById(ViewIds.tvItemValue))).setText(itemValue);
                    ((TextView) (root == null ? null : root.findViewById(ViewIds.tvItemValueTitle)))
                            .setText(getString(R.string.need_to_pay));
                }
            }

            CharSequence note = currentBook.getNote();
            // An empty or null note hides both note views; otherwise the text is set and the note
            // icon opens the full note in a dialog.
            if (note != null && note.length() != 0) {
                ViewUtils.show(root == null ? null : root.findViewById(ViewIds.viewNote));
                ViewUtils.show(root == null ? null : root.findViewById(ViewIds.tvNote));
                ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvNote)))
                        .setText(currentBook.getNote());
                android.widget.TextView tvNote = (android.widget.TextView) (root == null ? null
                        : root.findViewById(ViewIds.tvNote));
                DialogUtils.setDrawableAction(tvNote, R.drawable.ic_note, (Function0<Unit>) () -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ViewUtils.showNote(activity, R.string.note, currentBook.getNote());
                    }
                    return Unit.INSTANCE;
                });
            } else {
                ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.viewNote));
                ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvNote));
            }

            // String.valueOf on a null Integer yields "null", so a booking without delivery info
            // shows that text inside the order-items string.
            DeliveryInfo orderInfo = currentBook.getDeliveryInfo();
            ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvOrderItem)))
                    .setText(getString(R.string.order_items,
                            String.valueOf(orderInfo == null ? null : Integer.valueOf(orderInfo.getItemsCount()))));

            // Tapping view order opens the package screen at its first page.
            ViewUtils.setOnClick(root == null ? null : root.findViewById(ViewIds.tvViewOrder),
                    (Function1<View, Unit>) it -> {
                        openPackageInfoActivity(currentBook, 0);
                        return Unit.INSTANCE;
                    });
        } else {
            // Food-only views are hidden here and the item-value detail icon is shown; the menu
            // title observer later wires or hides that icon.
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.viewNote));
            ViewUtils.show(root == null ? null : root.findViewById(ViewIds.imvDetailItemValue));
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvNote));
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.viewOrders));
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvOrderItem));
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvViewOrder));
            DeliveryInfo deliveryInfo = currentBook.getDeliveryInfo();
            // If both cash-on-delivery and cash-on-pickup are set, the pickup block runs second,
            // so its tag, amount and colour are what remain on screen.
            if (deliveryInfo != null && deliveryInfo.getCashOnDelivery()) {
                ViewUtils.show(root == null ? null : root.findViewById(ViewIds.tvDeliveryMode));
                ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvDeliveryMode)))
                        .setText(getString(R.string.cod));
                ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvDeliveryMode)))
                        .setBackground(ViewUtils.getDrawable(requireActivity(), R.drawable.bg_tag_cod));

                ViewUtils.show(root == null ? null : root.findViewById(ViewIds.viewItemValue));

                DeliveryInfo codInfo = currentBook.getDeliveryInfo();
                ((TextView) (root == null ? null : root.findViewById(ViewIds.tvItemValue)))
                        .setText(codInfo == null ? null : codInfo.getTotalAmountCOD());
                ((TextView) (root == null ? null : root.findViewById(ViewIds.tvItemValue)))
                        .setTextColor(Color.parseColor("#CAEDC9"));

                DeliveryInfo recipientInfo = currentBook.getDeliveryInfo();
                ArrayList<DeliveryInfo.Recipient> recipients = recipientInfo == null ? null : recipientInfo.getRecipients();
                DeliveryInfo.Recipient firstRecipient = recipients == null ? null : CollectionsKt.firstOrNull(recipients);
                DeliveryInfo.MenuData menuData = firstRecipient == null ? null : firstRecipient.getMenuData();
                // The cash-on-delivery price comes from the first recipient's menu id, while the
                // cash-on-pickup block uses the first merchant's.
                loadMenuPrice(menuData == null ? null : menuData.getMenuId(), currentBook.getCurrencyISO());
            }
            DeliveryInfo copInfo = currentBook.getDeliveryInfo();
            if (copInfo != null && copInfo.getCashOnPickUp()) {
                ViewUtils.show(root == null ? null : root.findViewById(ViewIds.tvDeliveryMode));
                ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvDeliveryMode)))
                        .setText(getString(R.string.cop));
                ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvDeliveryMode)))
                        .setBackground(ViewUtils.getDrawable(requireActivity(), R.drawable.bg_tag_cop));

                ViewUtils.show(root == null ? null : root.findViewById(ViewIds.viewItemValue));

                DeliveryInfo amountInfo = currentBook.getDeliveryInfo();
                ((TextView) (root == null ? null : root.findViewById(ViewIds.tvItemValue)))
                        .setText(amountInfo == null ? null : amountInfo.getTotalAmountCOP());
                ((TextView) (root == null ? null : root.findViewById(ViewIds.tvItemValue)))
                        .setTextColor(Color.parseColor("#5AC8FA"));

                DeliveryInfo merchantInfo = currentBook.getDeliveryInfo();
                ArrayList<DeliveryInfo.Recipient> merchants = merchantInfo == null ? null : merchantInfo.getMerchants();
                DeliveryInfo.Recipient firstMerchant = merchants == null ? null : CollectionsKt.firstOrNull(merchants);
                DeliveryInfo.MenuData menuData = firstMerchant == null ? null : firstMerchant.getMenuData();
                loadMenuPrice(menuData == null ? null : menuData.getMenuId(), currentBook.getCurrencyISO());
            }
        }

        Book durationBook = book;
        Double estimate = durationBook == null ? null : durationBook.getEstimateMarket();
        // The estimate is truncated toward zero by the long cast, for example 12.9 becomes 12
        // before formatting.
        long duration = (long) estimate.doubleValue();
        ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvTripDuration)))
                .setText(TimeFormatter.INSTANCE.formatMinutes(duration, 60L, requireContext()));

        Book distanceBook = book;
        // Distance falls back to 0.0 without a book and is formatted in the view model's distance
        // unit.
        double distance = distanceBook == null ? 0.0 : distanceBook.getDistanceMarket();
        ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvTripDistance)))
                .setText(DialogUtils.formatDistance(requireActivity(), distance, getViewModel().getDistanceUnit()));

        showBookTypeTitle(book);

        // paymentText is a string resource id; 0 means there is no payment label, so the tag is
        // hidden instead of set.
        int paymentText = currentBook.getPaymentText();
        if (paymentText == 0) {
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvMethod));
        } else {
            ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvMethod)))
                    .setText(paymentText);
            Drawable drawable;
            // Offline and online payments get different tag backgrounds.
            if (currentBook.isOfflinePayment()) {
                drawable = ViewUtils.getDrawable(requireActivity(), R.drawable.bg_tag_offline);
            } else {
                drawable = ViewUtils.getDrawable(requireActivity(), R.drawable.bg_tag_online);
            }
            ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvMethod)))
                    .setBackground(drawable);
        }

        // Founder-fund bookings always show the fare; other bookings show the total without promo
        // once the view model reports pickup ready, else the fare. A null amount formats as 0.0.
        if (currentBook.isFounderFund()) {
            Double fare = currentBook.getFare();
            ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvAmount)))
                    .setText(CurrencyFormatter.INSTANCE.format(currentBook.getCurrencyISO(),
                            fare != null ? fare.doubleValue() : 0.0));
        } else {
            Double fareValue;
            if (getViewModel().isPickupReady()) {
                fareValue = currentBook.getTotalWithoutPromo();
            } else {
                fareValue = currentBook.getFare();
            }
            ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvAmount)))
                    .setText(CurrencyFormatter.INSTANCE.format(currentBook.getCurrencyISO(),
                            fareValue != null ? fareValue.doubleValue() : 0.0));
        }

        CharSequence promoValue = currentBook.getPromoValue();
        // A non-empty promo shows the promo label; for founder-fund bookings the label text is
        // replaced and the founder icon becomes a link.
        if (promoValue != null && promoValue.length() != 0) {
            ViewUtils.show(root == null ? null : root.findViewById(ViewIds.tvPromo));
            if (currentBook.isFounderFund()) {
                ViewUtils.show(root == null ? null : root.findViewById(ViewIds.imvDetailFounderFund));
                ((android.widget.TextView) (root == null ? null : root.findViewById(ViewIds.tvPromo)))
                        .setText(getString(R.string.founder_fund));
                ViewUtils.setOnClick(root == null ? null : root.findViewById(ViewIds.imvDetailFounderFund),
                        (Function1<View, Unit>) it -> {
                            CharSequence referralCode = getViewModel().getReferralCode();
                            // The link only opens when the view model has a non-empty referral
                            // code; otherwise the tap does nothing.
                            if (referralCode != null && referralCode.length() != 0) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("com.mivitra.coastcabdriver.founder:"));
                                startActivity(intent);
                            }
                            return Unit.INSTANCE;
                        });
            }
        } else {
            // Without a promo the label is made invisible, unlike the other optional views here,
            // which are hidden.
            ViewUtils.invisible(root == null ? null : root.findViewById(ViewIds.tvPromo));
        }

        if (currentBook.getShortTrip()) {
            ViewUtils.show(root == null ? null : root.findViewById(ViewIds.tvShortTrip));
        } else {
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvShortTrip));
        }

        Calendar calendar = Calendar.getInstance();
        CharSequence pickUpTimeValue = currentBook.getPickUpTime();
        // With no pickup time, delivery bookings read as today ASAP and other bookings as now.
        if (pickUpTimeValue == null || pickUpTimeValue.length() == 0) {
            if (currentBook.isDelivery()) {
                ((TextView) (root == null ? null : root.findViewById(ViewIds.tvTime)))
                        .setText(getString(R.string.today_asap));
            } else {
                ((TextView) (root == null ? null : root.findViewById(ViewIds.tvTime)))
                        .setText(getString(R.string.now));
            }
        } else {
            Calendar pickUpDate = Calendar.getInstance();
            // pickUpDate holds the parsed pickup instant in the device calendar, while pickUpTime
            // is the display text formatted with the pickup address's timezone and the view
            // model's time format.
            pickUpDate.setTimeInMillis(TimeFormatter.INSTANCE.parseDate(currentBook.getPickUpTime()).getTime());
            Address pickup = currentBook.getPickup();
            String timezone = pickup == null ? null : pickup.getTimezone();
            String pickUpTime = TimeFormatter.INSTANCE.formatPickUpTime(currentBook.getPickUpTime(), timezone,
                    getViewModel().getTimeFormat());
            int today = calendar.get(Calendar.DAY_OF_MONTH);
            // Today means day, month and year all match the current date.
            boolean isToday = today == pickUpDate.get(Calendar.DAY_OF_MONTH)
                    && calendar.get(Calendar.MONTH) == pickUpDate.get(Calendar.MONTH)
                    && calendar.get(Calendar.YEAR) == pickUpDate.get(Calendar.YEAR);
            // Calendar is lenient by default, so on the last day of a month this rolls into the
            // first of the next month, and at year end into the next year; the tomorrow test then
            // compares against those rolled fields.
            calendar.set(Calendar.DAY_OF_MONTH, today + 1);
            int tomorrow = calendar.get(Calendar.DAY_OF_MONTH);
            // Neither today nor tomorrow leaves only the formatted time, without a day prefix.
            if (isToday) {
                ((TextView) (root == null ? null : root.findViewById(ViewIds.tvTime)))
                        .setText(getString(R.string.pick_up_today, pickUpTime));
            } else if (tomorrow == pickUpDate.get(Calendar.DAY_OF_MONTH)
                    && calendar.get(Calendar.MONTH) == pickUpDate.get(Calendar.MONTH)
                    && calendar.get(Calendar.YEAR) == pickUpDate.get(Calendar.YEAR)) {
                ((TextView) (root == null ? null : root.findViewById(ViewIds.tvTime)))
                        .setText(getString(R.string.pick_up_tomorrow, pickUpTime));
            } else {
                ((TextView) (root == null ? null : root.findViewById(ViewIds.tvTime))).setText(pickUpTime);
            }
        }

        // Party rows and the menu detail request are set up after the summary labels.
        showDeliveryInfo(currentBook);

        // Any status other than 2 offers accept, which first gets a location and hands it to
        // AcceptCallback with this booking; status 2 offers start job through confirmStartJob.
        if (currentBook.getStatus() != 2) {
            ((AppCompatButton) (root == null ? null : root.findViewById(ViewIds.btn_accept)))
                    .setText(getString(R.string.accept));
            ViewUtils.setOnClick(root == null ? null : root.findViewById(ViewIds.btn_accept),
                    (Function1<View, Unit>) it -> {
                        requestLocation(new AcceptCallback(this, currentBook));
                        return Unit.INSTANCE;
                    });
        } else {
            ((AppCompatButton) (root == null ? null : root.findViewById(ViewIds.btn_accept)))
                    .setText(getString(R.string.start_job));
            ViewUtils.setOnClick(root == null ? null : root.findViewById(ViewIds.btn_accept),
                    (Function1<View, Unit>) it -> {
                        confirmStartJob();
                        return Unit.INSTANCE;
                    });
        }

        // Requests the device location to show how far the driver is from the first stop. The
        // destination is the first merchant for food or mart and the pickup otherwise; the result
        // arrives in the direction observer registered in onViewCreated.
        requestLocation((Function1<Location, Unit>) location -> {
            if (location != null && isAdded()) {
                // Origin text such as "1.5,103.8" built from the device coordinates.
                String latLng = String.format("%s,%s", location.getLatitude(), location.getLongitude());
                DeliveryInfo.Recipient party = null;
                String des = "";
                if (currentBook.isFoodOrMart()) {
                    DeliveryInfo deliveryInfo = currentBook.getDeliveryInfo();
                    if (deliveryInfo != null) {
                        ArrayList<DeliveryInfo.Recipient> merchants = deliveryInfo.getMerchants();
                        if (merchants != null) {
                            party = CollectionsKt.firstOrNull(merchants);
                        }
                    }
                } else {
                    DeliveryInfo deliveryInfo = currentBook.getDeliveryInfo();
                    if (deliveryInfo != null) {
                        party = deliveryInfo.getPickup();
                    }
                }
                if (party != null) {
                    Address address = party.getAddress();
                    if (address != null) {
                        String latLngString = address.getLatLngString();
                        if (latLngString != null) {
                            des = latLngString;
                        }
                    }
                }
                // No request is made when the chosen party has no coordinate string, so the
                // distance label and its progress view stay as they are.
                if (des.length() > 0) {
                    getViewModel().loadDirection(requireActivity(), latLng, des);
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Only events for this booking's id matter; Objects.equals also treats two null ids as a
     * match. Update status -1 or -2 shows the event's message and finishes the activity when the
     * alert closes; other statuses are ignored.
     */
    @Subscribe
    public final void onBookEvent(BookEvent event) {
        Book eventBook = event.getBook();
        Book currentBook = book;
        if (Objects.equals(currentBook == null ? null : currentBook.getBookId(), eventBook.getBookId())) {
            int updateStatus = eventBook.getUpdateStatus();
            if (updateStatus == -2 || updateStatus == -1) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ViewUtils.showAlert(activity, eventBook.getMsg(), false, (Function0<Unit>) () -> {
                        Activity currentActivity = getActivity();
                        if (currentActivity != null) {
                            currentActivity.finish();
                        }
                        return Unit.INSTANCE;
                    });
                }
            }
        }
    }

    /**
     * Entry point for starting the job. A blocked driver is sent to FaceMaskActivity first and
     * this method runs again after a successful result. Otherwise the driver confirms, and the
     * confirmation requests a location for StartJobLocationCallback.
     */
    public final void confirmStartJob() {
        if (book == null) {
            return;
        }
        DeliveryViewModel viewModel = getViewModel();
        if (viewModel.isBlocked()) {
            startActivityForResult(new Intent(getContext(), FaceMaskActivity.class), FACE_MASK_REQ_CODE);
            return;
        }
        // Milliseconds until pickup; for example 90,000 ms ahead gives remain / 1000 = 90 seconds
        // for the message, while zero or less uses the plain confirmation text.
        long remain = TimeFormatter.INSTANCE.parseDate(book.getPickUpTime()).getTime() - new Date().getTime();
        String msg;
        if (remain > 0L) {
            msg = getString(R.string.confirm_till_start_job,
                    TimeFormatter.INSTANCE.formatMinutes(remain / 1000, 0L, requireContext()));
        } else {
            msg = getString(R.string.confirm_start_job);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.showConfirm(activity, msg, null, (Function0<Unit>) () -> {
                requestLocation(new StartJobLocationCallback(this));
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Removes every polyline in mapOverlays from the map, checking each of the three map SDK
     * polyline types; objects of any other type are skipped.
     */
    public final void clearPolylines() {
        for (Object overlay : mapOverlays) {
            if (overlay instanceof Polyline) {
                ((Polyline) overlay).remove();
                continue;
            }
            if (overlay instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline) {
                ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) overlay).remove();
                continue;
            }
            if (overlay instanceof com.huawei.hms.maps.model.Polyline) {
                ((com.huawei.hms.maps.model.Polyline) overlay).remove();
            }
        }
    }

    /**
     * Only writer of locating; while it is true, refreshLocation skips new requests.
     */
    public final void setLocating(boolean locating) {
        this.locating = locating;
    }

    /**
     * Sets the toolbar title from the booking type. Food is checked before mart, and each prefers
     * the view model's configured name for its key over the local string. Shop-for-you always uses
     * its local string; other bookings use the delivery name or the parcel string.
     */
    public final void showBookTypeTitle(Book currentBook) {
        if (currentBook == null) {
            return;
        }
        if (currentBook.isFood()) {
            String title = getViewModel().getNameByKeyName("food");
            if (title == null) {
                title = getString(R.string.book_food);
            }
            setTitle(title);
        } else if (currentBook.isMart()) {
            String title = getViewModel().getNameByKeyName("mart");
            if (title == null) {
                title = getString(R.string.book_mart);
            }
            setTitle(title);
        } else {
            DeliveryInfo deliveryInfo = currentBook.getDeliveryInfo();
            boolean isShopForYou = deliveryInfo != null && deliveryInfo.isShopForYou();
            if (isShopForYou) {
                setTitle(getString(R.string.shop_for_you));
            } else {
                String title = getViewModel().getNameByKeyName("delivery");
                if (title == null) {
                    title = getString(R.string.book_parcel);
                }
                setTitle(title);
            }
        }
    }

    // Shows the message configured on the server for this key, if any
    public final boolean showServerError(String key, String limit, String time) {
        // Returns true when the view model has a message for the key and a dialog was shown, which
        // tells every caller to skip its local fallback; false means nothing was shown.
        KeyValueItem serverMessage = getViewModel().findItemByKey(key);
        if (serverMessage != null) {
            String message = serverMessage.getMessage();
            Book currentBook = book;
            // Same "#id" label used elsewhere, here built with concatenation, so a missing book
            // also gives "#null".
            String bookId = "#" + (currentBook == null ? null : currentBook.getBookId());
            String fleetName = getViewModel().getFleetName();
            // Fills the server template with the user's full name, the booking label, the fleet
            // name, then time and limit; callers pass null for whichever of these they do not
            // have.
            String body = MessageTemplate.fill(message, getViewModel().getUserFullName(), bookId, fleetName, time, limit);
            FragmentActivity activity = requireActivity();
            // Links tapped inside the dialog open through an intent built by ViewUtils.
            Function1<String, Unit> linkCallback = link -> {
                startActivity(ViewUtils.createLinkIntent(link, requireActivity()));
                return Unit.INSTANCE;
            };
            new ServiceErrorDialog(activity, serverMessage, body, linkCallback, DismissCallback.INSTANCE).show();
            return true;
        }
        return false;
    }

    /**
     * Inverse of showMapView: shows the details panel, hides the map, restores the type title and
     * "#id" subtitle, and shows the navigate action again.
     */
    public final void showBookInfo() {
        View root = getView();
        ViewUtils.show(root == null ? null : root.findViewById(ViewIds.viewBookInfo));
        ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.map));
        showBookTypeTitle(book);
        setSubtitle(String.format("#%s", book.getBookId()));
        MenuItem item = navigateItem;
        if (item != null) {
            item.setVisible(true);
        }
    }

    public final void showMapView() {
        View root = getView();
        ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.viewBookInfo));
        ViewUtils.show(root == null ? null : root.findViewById(ViewIds.map));
        // The map title copies whatever text tvTime holds, so it shows the pickup-time label that
        // showBookDetails wrote.
        setTitle(((TextView) (root != null ? root.findViewById(ViewIds.tvTime) : null)).getText().toString());
        setSubtitle("");
        MenuItem item = navigateItem;
        if (item != null) {
            // The navigate action is hidden while the map is shown, since pressing back returns to
            // the details instead.
            item.setVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful face-mask result retries; a cancelled one leaves the screen unchanged.
        if (requestCode == FACE_MASK_REQ_CODE && resultCode == Activity.RESULT_OK) {
            confirmStartJob();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_navigate, menu);
        // Kept so the map view, details view and bottom sheet callback can toggle this action.
        navigateItem = menu.findItem(R.id.actionNavigate);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigate action switches to the map view and consumes the click; other items go to
        // the base class.
        if (item.getItemId() == R.id.actionNavigate) {
            showMapView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The options menu is requested before the null-book return, so the navigate action can
        // exist even when nothing is rendered.
        setHasOptionsMenu(true);
        if (book == null) {
            return;
        }
        // A booking already in a started trip never renders here: the refresh is posted, the
        // bookings screen opens and this activity finishes.
        if (book.isStartTrip()) {
            Activity activity = requireActivity();
            getBus().post(new RefreshEvent());
            BooksActivity.Companion companion = BooksActivity.Companion;
            String id = book.getBookId();
            activity.startActivity(companion.createIntent(activity, id, null, null));
            activity.finish();
            return;
        }

        // Every observer is bound to the view lifecycle before any load below starts, so results
        // from loadBookInfo, displayRoute, checkDistanceToPickUp and loadDirection reach these
        // handlers.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        DeliveryViewModel viewModel = getViewModel();
        viewModel.getAcceptOrderResult().observe(viewLifecycleOwner, response -> handleAcceptResult(response));
        viewModel.getStartJobResult().observe(viewLifecycleOwner, response -> handleStartResult(response));
        // Caches the route so drawDeliveryRoute can reuse it, then draws it; drawPolyline ignores
        // a null route.
        viewModel.getRouteDisplayResult().observe(viewLifecycleOwner, directionRoute -> {
            route = directionRoute;
            drawPolyline(directionRoute);
        });
        viewModel.getMenuDetailResult().observe(viewLifecycleOwner, response -> {
            if (response == null) {
                return;
            }
            showPackageInfo(book, response);
        });
        // Null results are skipped, so routeDistance keeps its earlier value.
        viewModel.getCheckDistanceResult().observe(viewLifecycleOwner, directionRoute -> {
            if (directionRoute == null) {
                return;
            }
            routeDistance = directionRoute.getDistance();
        });
        // A non-empty menu title makes the item-value icon open a note with that title; an empty
        // or null title hides the icon.
        viewModel.getMenuItemsTitle().observe(viewLifecycleOwner, menuTitle -> {
            View root = getView();
            if (menuTitle != null && menuTitle.length() != 0) {
                ViewUtils.setOnClick(root == null ? null : root.findViewById(ViewIds.imvDetailItemValue),
                        new NoteCallback(this, menuTitle));
            } else {
                ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.imvDetailItemValue));
            }
        });
        // A null booking closes the screen; otherwise it replaces the field and runs the map and
        // detail rendering. This path does not run loadCurrentLocationRoute or the wallet note
        // check from the direct path below.
        viewModel.getBookInfoResult().observe(viewLifecycleOwner, bookInfo -> {
            if (bookInfo == null) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
            book = bookInfo;
            refreshLocation();
            showBookDetails();
        });
        LiveData2<DirectionRoute> directionResult = viewModel.getDirectionResult();
        // Hides the progress view and writes the "x away" text using the route distance in the
        // view model's unit.
        directionResult.observe(getViewLifecycleOwner(), directionRoute -> {
            View root = getView();
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.pgDirection));
            android.widget.TextView tvDistanceFromYou = (android.widget.TextView) (root != null
                    ? root.findViewById(ViewIds.tvDistanceFromYou) : null);
            String distance = DialogUtils.formatDistance(requireActivity(), directionRoute.getDistance(),
                    getViewModel().getDistanceUnit());
            tvDistanceFromYou.setText(getString(R.string.x_away, distance));
        });

        setSubtitle(String.format("#%s", book.getBookId()));

        View rootView = getView();
        // BottomSheetBehavior.from throws when the view has no bottom sheet behavior, and the cast
        // requires the layout to use QUpBottomSheetBehavior on frPackageInfoDetail.
        QUpBottomSheetBehavior<?> behavior = (QUpBottomSheetBehavior<?>) BottomSheetBehavior.from(rootView == null ? null
                : rootView.findViewById(ViewIds.frPackageInfoDetail));
        bottomSheetBehavior = behavior;
        if (behavior != null) {
            // Swiping is disabled, so the sheet changes state only through code such as
            // onBackPressed.
            behavior.setSwipeEnabled(false);
        }
        QUpBottomSheetBehavior<?> sheetBehavior = bottomSheetBehavior;
        if (sheetBehavior != null) {
            // Reads the sheet's current state rather than the newState argument. Expanded swaps
            // the toolbar to the package-details title and hides navigate; collapsed restores the
            // booking title, subtitle and action; other states change nothing.
            ViewUtils.addBottomSheetCallback(sheetBehavior, (Function1<Integer, Unit>) newState -> {
                QUpBottomSheetBehavior<?> current = bottomSheetBehavior;
                Integer state = current == null ? null : current.getState();
                if (state != null && state == BottomSheetBehavior.STATE_EXPANDED) {
                    MenuItem item = navigateItem;
                    if (item != null) {
                        item.setVisible(false);
                    }
                    setTitle(getString(R.string.package_details));
                    setSubtitle("");
                } else if (state != null && state == BottomSheetBehavior.STATE_COLLAPSED) {
                    MenuItem item = navigateItem;
                    if (item != null) {
                        item.setVisible(true);
                    }
                    showBookTypeTitle(book);
                    setSubtitle(String.format("#%s", book.getBookId()));
                }
                return Unit.INSTANCE;
            });
        }

        Activity activity = getActivity();
        Boolean isFCM = null;
        if (activity != null && activity.getIntent() != null) {
            // getBooleanExtra defaults to false when the extra is absent; isFCM stays null without
            // an activity or intent.
            isFCM = activity.getIntent().getBooleanExtra("isFCM", false);
        }
        // Without either isFCM flag the injected book is rendered at once; with one, only
        // loadBookInfo runs and rendering waits for the bookInfo observer.
        if (!Boolean.TRUE.equals(isFCM) && !(book != null && book.isFCM())) {
            refreshLocation();
            showBookDetails();
            loadCurrentLocationRoute(book);
            Integer paymentType = book.getPaymentType();
            Integer walletPaymentType = book.getPaymentType();
            View root = getView();
            // The wallet note is shown for payment type 13 or 20 and hidden for anything else,
            // including a null type.
            if ((paymentType != null && paymentType == 13) || (walletPaymentType != null && walletPaymentType == 20)) {
                ViewUtils.show(root == null ? null : root.findViewById(ViewIds.tvNoteWallet));
            } else {
                ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvNoteWallet));
            }
            return;
        }
        Book currentBook = book;
        // A null book id is passed through when the field is null.
        getViewModel().loadBookInfo(currentBook != null ? currentBook.getBookId() : null);
    }

    /**
     * Draws markers for pickup, recipients and the first merchant, then draws a route from an
     * origin through the collected destinations. The origin is the pickup, or the merchant for
     * food and mart; recipients and, for other bookings, the merchant become destinations. A
     * cached route is drawn instead of requesting a new one.
     */
    public final void drawDeliveryRoute(Book currentBook) {
        DeliveryInfo deliveryInfo = currentBook.getDeliveryInfo();
        if (deliveryInfo == null) {
            return;
        }
        ArrayList<String> des = new ArrayList<>();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        View root = getView();
        ((QUpMap) (root == null ? null : root.findViewById(ViewIds.map))).setGestureEnable(true);
        DeliveryInfo.Recipient pickup = deliveryInfo.getPickup();
        String origin = "";
        if (pickup != null) {
            Address address = pickup.getAddress();
            // A pickup without address text gets no marker and leaves the origin empty.
            if (!TextUtils.isEmpty(address == null ? null : address.getAddress())) {
                Address geoAddress = pickup.getAddress();
                double[] geo = geoAddress == null ? null : geoAddress.getGeo();
                Address latLngAddress = pickup.getAddress();
                String latLngString = latLngAddress == null ? null : latLngAddress.getLatLngString();
                origin = latLngString == null ? "" : latLngString;
                if (pickupMarker != null) {
                    pickupMarker.remove();
                }
                MapMarker.Builder<Object> markerBuilder = new MapMarker.Builder<>();
                markerBuilder.setIcon(createMarkerBitmap(R.drawable.ic_marker_primary, null));
                // Geo arrays hold longitude at index 0 and latitude at index 1, so index 1 is used
                // as latitude here and in the merchant block.
                markerBuilder.setLatitude(geo[1]);
                markerBuilder.setLongitude(geo[0]);
                pickupMarker = markerBuilder.build();
                QUpMap map = (QUpMap) (root == null ? null : root.findViewById(ViewIds.map));
                Object markerData = map.addMarker(pickupMarker);
                pickupMarker.setMarkerData(markerData);
                boundsBuilder.include(new LatLng(geo[1], geo[0]));
            }
        }

        ArrayList<DeliveryInfo.Recipient> recipients = deliveryInfo.getRecipients();
        ArrayList<MapMarker<Object>> oldMarkers = recipientMarkers;
        if (oldMarkers != null) {
            for (MapMarker<Object> marker : oldMarkers) {
                marker.remove();
            }
        }
        // Old recipient markers are removed before this check, so a booking with no recipients
        // ends with none drawn.
        if (recipients != null && !recipients.isEmpty()) {
            recipientMarkers = new ArrayList<>();
            int size = recipients.size();
            int index = 0;
            for (DeliveryInfo.Recipient recipient : recipients) {
                // Numbers are 1-based, so the first recipient's marker shows 1.
                int number = index + 1;
                Address address = recipient.getAddress();
                if (address != null) {
                    LatLng latLng = address.getLatLng();
                    // Recipient coordinates are added to the destinations in list order.
                    des.add(address.getLatLngString());
                    ArrayList<MapMarker<Object>> markers = recipientMarkers;
                    if (markers != null) {
                        // Numbered markers are only needed when there are several recipients
                        markers.add(addMarker(size > 1
                                ? createMarkerBitmap(R.drawable.ic_marker_red_number, number)
                                : createMarkerBitmap(R.drawable.ic_marker_red, null), latLng));
                    }
                    boundsBuilder.include(latLng);
                }
                // index advances even when a recipient has no address, so numbers follow list
                // positions: the third recipient shows 3 even if the second had no address.
                index = number;
            }
        }

        ArrayList<DeliveryInfo.Recipient> merchants = deliveryInfo.getMerchants();
        // Only the first merchant gets a marker and a place in the route.
        DeliveryInfo.Recipient merchant = merchants == null ? null : CollectionsKt.firstOrNull(merchants);
        if (merchant != null) {
            Address address = merchant.getAddress();
            if (!TextUtils.isEmpty(address == null ? null : address.getAddress())) {
                // Food is checked before mart, and any other booking uses the generic merchant
                // icon.
                Bitmap icon = currentBook.isFood()
                        ? createMarkerBitmap(R.drawable.ic_marker_food, null)
                        : currentBook.isMart() ? createMarkerBitmap(R.drawable.ic_marker_mart, null)
                        : createMarkerBitmap(R.drawable.ic_marker_merchant, null);
                Address geoAddress = merchant.getAddress();
                double[] geo = geoAddress == null ? null : geoAddress.getGeo();
                String merchantLatLng = "";
                Address latLngAddress = merchant.getAddress();
                if (latLngAddress != null) {
                    String latLngString = latLngAddress.getLatLngString();
                    if (latLngString != null) {
                        merchantLatLng = latLngString;
                    }
                }
                // For food and mart orders the route starts at the merchant
                if (currentBook.isFoodOrMart()) {
                    origin = merchantLatLng;
                } else {
                    des.add(merchantLatLng);
                }
                // Any previous merchant marker is removed so only one stays on the map.
                if (merchantMarker != null) {
                    merchantMarker.remove();
                }
                MapMarker.Builder<Object> markerBuilder = new MapMarker.Builder<>();
                markerBuilder.setIcon(icon);
                markerBuilder.setLatitude(geo[1]);
                markerBuilder.setLongitude(geo[0]);
                merchantMarker = markerBuilder.build();
                View mapRoot = getView();
                QUpMap map = (QUpMap) (mapRoot != null ? mapRoot.findViewById(ViewIds.map) : null);
                Object markerData = map.addMarker(merchantMarker);
                merchantMarker.setMarkerData(markerData);
                boundsBuilder.include(new LatLng(geo[1], geo[0]));
            }
        }

        DirectionRoute currentRoute = route;
        if (currentRoute != null) {
            // A cached route is drawn directly; otherwise displayRoute is asked for one, and its
            // result comes back through the route display observer into drawPolyline.
            drawPolyline(currentRoute);
        } else {
            getViewModel().displayRoute(requireContext(), origin, des.toArray(new String[0]));
        }
    }

    /**
     * Measures the route from the device to the pickup; the result lands in routeDistance through
     * the check-distance observer. Nothing happens without delivery info, or when the location is
     * null or the fragment is detached by the time it arrives.
     */
    public final void loadCurrentLocationRoute(Book currentBook) {
        DeliveryInfo deliveryInfo = currentBook.getDeliveryInfo();
        if (deliveryInfo == null) {
            return;
        }
        requestLocation((Function1<Location, Unit>) location -> {
            if (location != null && isAdded()) {
                // Concatenation gives text such as "1.5,103.8"; for doubles this matches the %s
                // format used in showBookDetails.
                String origin = location.getLatitude() + "," + location.getLongitude();
                ArrayList<String> des = new ArrayList<>();
                DeliveryInfo.Recipient pickup = deliveryInfo.getPickup();
                if (pickup != null) {
                    Address address = pickup.getAddress();
                    // Without pickup address text the destination list stays empty and the
                    // distance check is still requested with no destinations.
                    if (!TextUtils.isEmpty(address == null ? null : address.getAddress())) {
                        Address pickupAddress = pickup.getAddress();
                        String latLng = "";
                        if (pickupAddress != null) {
                            String latLngString = pickupAddress.getLatLngString();
                            if (latLngString != null) {
                                latLng = latLngString;
                            }
                        }
                        des.add(latLng);
                    }
                }
                DeliveryViewModel viewModel = getViewModel();
                if (viewModel != null) {
                    viewModel.checkDistanceToPickUp(requireContext(), origin, des.toArray(new String[0]));
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Builds a marker from a bitmap and position, adds it to the map and stores the object the map
     * returns back on the marker, the same pattern used for the pickup and merchant markers.
     */
    public final MapMarker<Object> addMarker(Bitmap bmp, LatLng latLng) {
        MapMarker.Builder<Object> markerBuilder = new MapMarker.Builder<>();
        markerBuilder.setIcon(bmp);
        markerBuilder.setLatitude(latLng.latitude);
        markerBuilder.setLongitude(latLng.longitude);
        MapMarker<Object> marker = markerBuilder.build();
        View root = getView();
        marker.setMarkerData(((QUpMap) (root == null ? null : root.findViewById(ViewIds.map))).addMarker(marker));
        return marker;
    }

    /**
     * Replaces the route line: earlier polylines are removed, the overview polyline is decoded
     * into points and added, and the camera may move to the route bounds. A null route leaves the
     * map unchanged.
     */
    public final void drawPolyline(DirectionRoute directionRoute) {
        if (directionRoute == null) {
            return;
        }
        clearPolylines();
        // A null overview polyline is decoded as an empty string.
        java.util.List<LatLng> decodedPath = PolylineDecoder.INSTANCE.decode(directionRoute.getOverview_polyline() == null ? "" : directionRoute.getOverview_polyline());
        PolylineOptions rectOptions = new PolylineOptions().addAll(new ArrayList<>(decodedPath));
        View root = getView();
        QUpMap map = (QUpMap) (root == null ? null : root.findViewById(ViewIds.map));
        Object polyline = map.addPolyline(rectOptions);
        // Only a non-null result from addPolyline is tracked, so clearPolylines can remove it on
        // the next draw.
        if (polyline != null) {
            mapOverlays.add(polyline);
        }
        LatLngBounds bounds = directionRoute.getBounds();
        if (bounds != null) {
            LatLng northeast = bounds.northeast;
            LatLng southwest = bounds.southwest;
            // distanceBetween writes the diagonal of the bounds in metres into results[0]; for
            // example a 150 m diagonal leaves the camera where it is, while 350 m moves it to the
            // bounds.
            float[] results = new float[1];
            Location.distanceBetween(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude,
                    results);
            // Only move the camera when the route spans more than 200 metres
            if (results[0] > 200.0F) {
                View mapRoot = getView();
                ((QUpMap) (mapRoot != null ? mapRoot.findViewById(ViewIds.map) : null)).moveToBounds(bounds);
            }
        }
    }

    /**
     * With a time, it formats the time and tries the server message with that value as its time
     * argument before falling back to the early-start alert; without a time, it uses the general
     * not-allowed key and string.
     */
    public final void showStartTripError(Long time) {
        if (time != null) {
            // The long is narrowed to int for TimeFormatter.formatTime.
            String str = TimeFormatter.INSTANCE.formatTime((int) time.longValue(), requireContext());
            String errMsg = getString(R.string.error_not_allow_start_trip_early, str);
            if (!showServerError("error_not_allow_start_trip_early", null, str)) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ViewUtils.showAlert(activity, errMsg, false, null);
                }
            }
        } else if (!showServerError("error_not_allow_start_trip", null, null)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                String errMsg = getString(R.string.error_not_allow_start_trip);
                ViewUtils.showAlert(activity, errMsg, false, null);
            }
        }
    }

    /**
     * Layout inflated for this fragment; every ViewIds lookup in this class expects its views in
     * it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.delivery_frag;
    }
}
