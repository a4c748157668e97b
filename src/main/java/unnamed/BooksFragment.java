/*
 * Builds a tab-driven pager with one page per active booking of the current trip, and routes back
 * presses to the page being shown. setupBookPages runs from onViewCreated. It may end a trip whose
 * status is neither started nor in transit, or leave for the main activity when no bookings
 * remain. Otherwise it splits multi-recipient deliveries, then wires the adapter, tabs, tab
 * styling and the initial page. BookPagerAdapter picks each page's fragment from the booking's
 * status and first recipient. The bookId, selectedOrder and selectedBook fields are read when
 * pages are built and selected, so they must be set before the view is created.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvalix.driver.ui.main.MainActivity;
import com.mivitra.coastcabdriver.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BooksFragment extends BaseFragment<BooksViewModel> {
    /**
     * Id of the booking whose page opens first; when selectedOrder is set it also limits the
     * recipient-order search to that booking.
     */
    public String bookId;
    /**
     * When its booking id matches a page's booking (compared with isSameString, flag true), a
     * status 5 or 6 page shows the completed-payment screen instead of a payment form.
     */
    public PaymentCompletedDoneFragment.CompleteModel selectedBook;
    /**
     * Recipient order whose page opens first; it takes precedence over bookId when choosing the
     * initial page.
     */
    public Integer selectedOrder;

    @Inject
    public BooksFragment() {
    }

    @Override
    public boolean handleBackPressed() {
        // Finds the fragment on the current page through the adapter's cache and lets it consume
        // the back press. Returns false when there is no view, the adapter is of another type, or
        // the page is not a BaseFragment.
        final ViewPager viewPager = getView() == null ? null : getView().findViewById(ViewIds.pager);
        BookPagerAdapter pagerAdapter = viewPager == null ? null : !(viewPager.getAdapter() instanceof BookPagerAdapter) ? null : (BookPagerAdapter) viewPager.getAdapter();
        Fragment fragment = pagerAdapter == null ? null : pagerAdapter.getFragment(((com.mivitra.lib.ui.ViewPager) (getView() == null ? null : getView().findViewById(ViewIds.pager))).getCurrentItem());
        return fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed();
    }

    /**
     * Sets up the pager for the [Book]s for the current [Trip].
     */
    public final void setupBookPages() {
        // May be null, in which case all active bookings are fetched instead of one trip's
        // bookings.
        final Trip tripGroup = getViewModel().getCurrentTrip();
        List<Book> activeBooks;

        /**
         * If the current trip is neither started nor in transit, end it.
         */
        if (tripGroup != null &&
                !CollectionUtils.contains(new Trip.TripStatus[] {
                        Trip.TripStatus.STARTED,
                        Trip.TripStatus.IN_TRANSIT
                }, tripGroup.getStatus())) {

            // Returning here leaves the pager and tabs unconfigured.
            getViewModel().endTrip(tripGroup.getTripId());
            return;
        }

        if (tripGroup != null) {
            // With a trip, only its bookings in the trip's own status become pages.
            activeBooks = getViewModel().getBooksByStatus(tripGroup.getTripId(), tripGroup.getStatus());
        } else {
            activeBooks = getViewModel().getActiveBooks();
        }

        // A mutable copy, because delivery splitting below removes and appends entries.
        ArrayList<Book> bookCollection = new ArrayList<>(activeBooks);

        /**
         * If there are no active bookings, switch to the main screen.
         */
        final boolean isBook = bookCollection.isEmpty();
        // With no pages left, the trip (if any) is ended, MainActivity is started and this
        // activity finished, so the screen is left rather than shown empty.
        if (isBook) {
            if (tripGroup != null) {
                getViewModel().endTrip(tripGroup.getTripId());
            }
            if (getActivity() != null) {
                getActivity().startActivity(MainActivity.Companion.createIntent(getActivity(), false));
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // Loops iterate this snapshot so bookCollection can be changed inside them without a
        // ConcurrentModificationException.
        final List<Book> snapshot = new ArrayList<>(bookCollection);

        // A book in status 14 that has more than one recipient.
        boolean isMulti = false;
        // Runs before removeCompleted, so completed recipients still count toward isMulti, which
        // later keeps the tabs visible.
        for (Book book : snapshot) {
            List<DeliveryInfo.Recipient> recipients =
                    book.getDeliveryInfo() == null ? null : book.getDeliveryInfo().getRecipients();
            if ((recipients == null ? 0 : recipients.size()) > 1 && book.getStatus() == 14) {
                isMulti = true;
                break;
            }
        }

        // Splitting is enabled if any booking is a delivery, but then it applies to every booking
        // carrying delivery info.
        boolean containDelivery = false;
        for (Book book : snapshot) {
            if (book.isDelivery()) {
                containDelivery = true;
                break;
            }
        }

        // Delivery books that still have more than one recipient are split into one book per recipient.
        if (containDelivery) {
            for (Book book : snapshot) {
                if (book.getDeliveryInfo() != null) {
                    // removeCompleted changes the booking's own delivery info, so unsplit pages
                    // also see the trimmed recipient list.
                    book.getDeliveryInfo().removeCompleted();
                }
                if (book.getDeliveryInfo() != null && book.getDeliveryInfo().getSize() > 1) {
                    // Example: a booking with three open recipients is removed and three copies
                    // are appended at the end, after the unsplit bookings, each holding one
                    // recipient.
                    bookCollection.remove(book);
                    List<DeliveryInfo.Recipient> recipients = book.getDeliveryInfo().getRecipients();
                    if (recipients == null) {
                        continue;
                    }
                    for (DeliveryInfo.Recipient s : recipients) {
                        // Each copy is emptied of recipients and given only s, so its page
                        // addresses a single recipient.
                        Book copy = AppUtils.copyFor(book);
                        DeliveryInfo copyInfo = copy == null ? null : copy.getDeliveryInfo();
                        if (copyInfo != null && copyInfo.getRecipients() != null) {
                            copyInfo.getRecipients().clear();
                        }
                        if (copyInfo != null && copyInfo.getRecipients() != null) {
                            copyInfo.getRecipients().add(s);
                        }
                        bookCollection.add(copy);
                    }
                }
            }
        }

        /**
        * Set up [TabLayout] used for the pager.
        */
        if (bookCollection.size() > 3) {
            // More than three pages switches to TabLayout.MODE_SCROLLABLE (0), so tabs are not
            // squeezed into fixed widths.
            final TabLayout pagerTabs = getView() == null ? null : getView().findViewById(ViewIds.pagerTabs);
            (pagerTabs).setTabMode(0);
        }

        /**
         * Instantiate the pager adapter with the ready [Book]s.
         */
        FragmentManager fm = getChildFragmentManager();
        // The child fragment manager makes page fragments children of this fragment.
        final BooksFragment.BookPagerAdapter adapter = new BookPagerAdapter(bookCollection, fm, tripGroup);

        // The limit equals the page count, so every page fragment stays alive while switching
        // tabs.
        final com.mivitra.lib.ui.ViewPager pager = getView() == null ? null : getView().findViewById(ViewIds.pager);
        (pager).setOffscreenPageLimit(bookCollection.size());

        ((com.mivitra.lib.ui.ViewPager) (getView() == null ? null : getView().findViewById(ViewIds.pager))).setAdapter(adapter);
        ((com.mivitra.lib.ui.ViewPager) (getView() == null ? null : getView().findViewById(ViewIds.pager))).setAllowSwipe(false);
        ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.pagerTabs))).setupWithViewPager((ViewPager) (getView() == null ? null : getView().findViewById(ViewIds.pager)));

        ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.pagerTabs))).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                ((com.mivitra.lib.ui.ViewPager) (getView() == null ? null : getView().findViewById(ViewIds.pager))).setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) { }
        });

            com.mivitra.lib.ui.ViewPager viewPager = getView() == null ? null : getView().findViewById(ViewIds.pager);
            TabLayout tabLayout = getView() == null ? null : getView().findViewById(ViewIds.pagerTabs);
            // Pushes page changes back to the tab strip, e.g. when selectBook sets the item.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        /**
        * Style the pager tabs with custom views.
        */
            final List<Book> bookRefList = bookCollection;
            // styleTabs indexes this list by tab position, relying on tabs and list having the
            // same order.
            styleTabs(bookRefList);


        // Selects the page of the selected recipient order or the selected book.
        class SelectCurrentBookAction extends Lambda implements Function0 {

            /**
             * The final page list, in the same order as the adapter's pages.
             */
            private final ArrayList<Book> books;

            SelectCurrentBookAction(ArrayList<Book> books) {
                super(0);
                this.books = books;
            }

            /**
             * Entry point for the view post, which defers the selection until after layout.
             */
            public Object invoke() {
                // Returns Unit.INSTANCE to satisfy Function0.
                this.selectBook();
                return Unit.INSTANCE;
            }

            /**
             * Example: selectedOrder 2, bookId "A" picks the first page of booking A that has a
             * recipient with order 2. Without selectedOrder, the page of bookId is used; with
             * neither, page 0.
             */
            private void selectBook() {
                final ViewPager pager = getView() == null ? null : getView().findViewById(ViewIds.pager);
                Integer currentBook = null;

                final Integer selectedOrder = getSelectedOrder();
                if (selectedOrder != null) {
                    int index = 0;
                    // -1 records that an order was requested, so the bookId lookup below is
                    // skipped even when no page matched.
                    currentBook = -1;
                    for (Book item : this.books) {
                        String selectedBookId = getBookId();
                        boolean matches = false;
                        // A null bookId lets every booking's recipients be searched.
                        if (selectedBookId == null || selectedBookId.equals(item.getBookId())) {
                            List<DeliveryInfo.Recipient> recipients =
                                    item.getDeliveryInfo() == null ? null : item.getDeliveryInfo().getRecipients();
                            if (recipients != null) {
                                for (DeliveryInfo.Recipient recipient : recipients) {
                                    Integer order = recipient.getOrder();
                                    if (order != null && order == selectedOrder.intValue()) {
                                        matches = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (matches) {
                            currentBook = index;
                            break;
                        }

                        ++index;
                    }
                }

                if (currentBook == null && getBookId() != null) {
                    Book book = new Book();
                    book.setBookId(getBookId());
                    // indexOf compares through Book.equals against a booking that has only its id
                    // set; it gives -1 when nothing matches.
                    currentBook = this.books.indexOf(book);
                }
                pager.setCurrentItem(currentBook != null ? currentBook : 0);
            }
        }

        // Posting defers selection until the view has been laid out with the adapter attached.
        requireView().post(() -> new SelectCurrentBookAction(bookCollection).invoke());




        /**
         * Hide the pager tabs unless there are several books, a multi-recipient book or an
         * intercity book.
         */
        int visibility = View.VISIBLE;
        // Example: a single intercity booking keeps the tabs visible; a single plain booking
        // without a multi-recipient status 14 entry hides them.
        if (bookCollection.size() <= 1 && !isMulti) {
            boolean hasIntercity = false;
            for (Book book : bookCollection) {
                if (book.isIntercity()) {
                    hasIntercity = true;
                    break;
                }
            }
            if (!hasIntercity) {
                visibility = View.GONE;
            }
        }
        ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.pagerTabs))).setVisibility(visibility);
    }

    /**
     * Styles the internal TabLayout views with custom [View]s.
     */
    @SuppressLint("InflateParams")
    public final void styleTabs(List<Book> books) {
        // Tab count comes from the TabLayout, so books must have at least that many entries.
        final int childCount = ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.pagerTabs))).getTabCount();

        Context ctx = requireContext();
        // Converted to pixels; used as the tab width only when there are more than three tabs.
        int tabWidth = ViewUtils.dpToPx(ctx, 4.5f, 0.0f);
        for (int index : kotlin.ranges.RangesKt.until(0, childCount)) {
            final Book book = books.get(index);


            View tabView = getLayoutInflater().inflate(R.layout.book_tab_custom, null, false);
            Drawable drawable;
            // Status 4, 14 or 5 gives the number badge the red selector; every other status gets
            // the green one.
            if (CollectionUtils.contains(new Integer[] {
                    4,
                    14,
                    5
            }, book.getStatus())) {
                Context ctx2 = requireContext();
                drawable = ViewUtils.getDrawable(ctx2, R.drawable.book_red_selector);
            } else {
                Context ctx2 = requireContext();
                drawable = ViewUtils.getDrawable(ctx2, R.drawable.book_green_selector);
            }

            final Drawable tabViewDrawable = drawable;
            tabView.findViewById(ViewIds.tv_number).setBackground(tabViewDrawable);
            // Up to three tabs fill the available width; more use the fixed tabWidth.
            tabView.setLayoutParams(new ViewGroup.LayoutParams(
                    childCount > 3 ? tabWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            final TabLayout.Tab tab = ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.pagerTabs))).getTabAt(index);

            String psgName = book.getPsgName();
            // A null or empty passenger name shows the no_name string.
            if (psgName == null || psgName.length() == 0) {
                psgName = getString(R.string.no_name);
            } else {
                psgName = book.getPsgName();
            }
            ((AppCompatTextView) tabView.findViewById(ViewIds.tvTitle)).setText(psgName);

            ((AppCompatTextView) tabView.findViewById(ViewIds.tv_number)).setText(
                    String.valueOf(index + 1));
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }
        // Apply a custom divider drawable between the tabs.
        View firstChild = ((TabLayout) (getView() == null ? null : getView().findViewById(ViewIds.pagerTabs))).getChildAt(0);
        // TabLayout's first child holds the tabs; when it is a LinearLayout, a 2x1 pixel divider
        // in the window background colour is drawn between tabs with 10 pixels of padding.
        if (firstChild instanceof LinearLayout) {
            LinearLayout tabLinearLayout = (LinearLayout) firstChild;
            tabLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable dividerDrawable = new GradientDrawable();
            Context ctx2 = requireContext();
            @ColorInt int color = ViewUtils.getColor(ctx2, R.color.windowBackground);

            dividerDrawable.setColor(color);
            dividerDrawable.setSize(2, 1);
            tabLinearLayout.setDividerPadding(10);
            tabLinearLayout.setDividerDrawable(dividerDrawable);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupBookPages();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.books_frag;
    }
    public final String getBookId() {
        return bookId;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public final PaymentCompletedDoneFragment.CompleteModel getSelectedBook() {
        return selectedBook;
    }

    public final void setSelectedBook(PaymentCompletedDoneFragment.CompleteModel selectedBook) {
        this.selectedBook = selectedBook;
    }

    public final Integer getSelectedOrder() {
        return selectedOrder;
    }

    public final void setSelectedOrder(Integer selectedOrder) {
        this.selectedOrder = selectedOrder;
    }

    /**
     * The [PagerAdapter] that sets up the [Fragment]s for the various [Book]s.
     *
     * @constructor Creates an instance with the given [Book]s and [FragmentManager].
     */
    public final class BookPagerAdapter extends FragmentCachePagerAdapter<Fragment> {
        /**
         * The same list instance the fragment built, so page positions match tab positions.
         */
        public final java.util.List<Book> books;

        public BookPagerAdapter(java.util.List<Book> books, FragmentManager fragmentManager, Trip tripGroup) {
            super(fragmentManager);
            this.books = books;
        }

        /**
         * One page per booking, including split delivery copies.
         */
        public int getCount() {
            return this.books.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            BaseFragment fragment;
            final Book book = this.books.get(i);
            if (!(book.getStatus() == 5 ||
                    book.getStatus() == 6)) {
                DeliveryInfo.Recipient recipient = null;
                // Missing delivery info or an empty recipient list is caught and leaves recipient
                // null.
                try {
                    recipient = book.getDeliveryInfo().getRecipients().get(0);
                } catch (Throwable ignored) { }
                Integer recipientStatus = recipient == null ? null : recipient.getStatusInt();

                if (recipientStatus == null || recipientStatus != 16) {
                    BookingDetailFragment.Factory factory = BookingDetailFragment.Factory;
                    String bookId = book.getBookId();
                    String tripId = book.getTripId();
                    int order;
                    if (book.isDelivery()) {
                        Integer recipientOrder = recipient == null ? null : recipient.getOrder();
                        // Delivery order is the recipient's own order, or position plus one when
                        // unset; e.g. page index 2 without an order gets 3.
                        order = recipientOrder == null ? i + 1 : recipientOrder;
                    } else {
                        // Status 3 uses the pick-up order, others the drop-off order; a null order
                        // becomes 0, so the result is 1.
                        Integer stopOrder = book.getStatus() == 3
                                ? book.getPickUpOrder()
                                : book.getDropOffOrder();
                        order = (stopOrder == null ? 0 : stopOrder) + 1;
                    }

                    fragment = factory.newInstance(bookId, tripId, order, recipient);
                } else {
                    String bookId = book.getBookId();
                    // The total page count is passed along with the booking id and recipient.
                    fragment = PaymentFragment.Companion.newInstance(bookId, recipient, this.books.size());
                }
            } else {
                String selectedBookId = selectedBook == null ? null : selectedBook.getBookId();
                if (SettingsKt.isSameString(selectedBookId, book.getBookId(), true)) {
                    PaymentCompletedDoneFragment.CompleteModel selectedBook = BooksFragment.this.getSelectedBook();
                    fragment = PaymentCompletedDoneFragment.Factory.create(selectedBook);
                } else {
                    String b = book.getBookId();
                    fragment = PaymentFragment.Companion.newInstance(b, (DeliveryInfo.Recipient) null, this.books.size());
                }
            }
            return fragment;
        }
    }
}
