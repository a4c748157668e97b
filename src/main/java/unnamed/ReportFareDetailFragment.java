/*
 * Shows a paged fare report for the dates, payment type and currency held in the injected filter,
 * and lets the user mail it. loadPage asks the view model for one page at pageOffset. The result
 * comes back through LiveData observers registered in onViewCreated, and showResponse appends the
 * tickets to the list adapter, creating the adapter and filling in the totals on the first
 * non-empty page. onScroll requests the next page when the end of the list is visible and the last
 * page was full, and the loading flag keeps it from requesting the same page twice.
 * Pull-to-refresh resets the offset, and a retry view reloads after a connection error.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.TextView;

import java.util.Collection;

import javax.inject.Inject;

import kotlin.Unit;

public final class ReportFareDetailFragment extends BaseFragment<ReportFareDetailViewModel> implements AbsListView.OnScrollListener {

    @Inject
    public ReportFareDetailFragment() {
    }

    /**
     * Supplies the start and end dates, payment type and currency for every request and label. It
     * must be injected before onViewCreated runs, because that method reads it straight away.
     */
    @Inject
    public ReportFilter filter;
    /**
     * Stays null until the first response that has tickets and totals. Its item count is also the
     * paging test in onScroll.
     */
    public ReportAdapter adapter;
    /**
     * Offset of the first item in the most recently requested page. It advances by pageSize for
     * each page and returns to 0 on pull-to-refresh.
     */
    public int pageOffset;
    public int pageSize = 20;
    /**
     * Null until the options menu is built, so every use checks for null first.
     */
    public MenuItem mailMenuItem;
    /**
     * True while a follow-up page is in flight. It blocks new scroll-triggered requests, and it
     * tells showNoData to keep the current rows when a later page comes back empty.
     */
    public boolean loading;

    public final void showConnectionError() {
        // Clearing loading lets scrolling or the retry view request the page again.
        loading = false;
        ((SwipeRefreshLayout) requireView().findViewById(ViewId.swipe_refresh_list)).setRefreshing(false);
        ViewUtils.hide(requireView().findViewById(ViewId.pbReport));
        // The no-result view doubles as the retry control; its click handler is set in
        // onViewCreated.
        ViewUtils.show(requireView().findViewById(ViewId.tvNoResultLM));
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            ViewUtils.showToast(activity, R.string.error_connection, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        inflater.inflate(R.menu.action_mail, menu);
        mailMenuItem = menu.findItem(R.id.actionMail);
        // Hidden until a response with at least one ticket arrives, so an empty report can't be
        // mailed; the menu may be built after the first page has arrived.
        mailMenuItem.setVisible(null != adapter && !adapter.isEmpty());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // Any other item, such as the home or up button, finishes the host activity. The method
        // returns true either way, so the click is always consumed.
        if (item.getItemId() == R.id.actionMail) {
            showSendMailDialog();
        } else {
            final Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
        }
        return true;
    }

    @Override
    public void onScroll(@NonNull final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {

        if (null != adapter) {
            // The end of the list is visible when the first visible index plus the visible count
            // reaches the total count.
            if (visibleItemCount + firstVisibleItem == totalItemCount) {
                // Only a full last page suggests more data. Example: with pageOffset 0 and
                // pageSize 20, a count of 20 requests offset 20, while a count of 13 stops paging.
                if (adapter.getCount() == pageOffset + pageSize) {
                    if (!loading) {
                        // load more data
                        pageOffset += pageSize;
                        loading = true;
                        loadPage();
                    }
                }
            }
        }
        // Pull-to-refresh is enabled only when the first row is at index 0 and its top edge is
        // flush with the list. Otherwise a downward swipe would refresh instead of scrolling up.
        final boolean enable = (0 == firstVisibleItem && isListAtTop());
        requireView().findViewById(ViewId.swipe_refresh_list).setEnabled(enable);
    }

    @Override
    public void onScrollStateChanged(@NonNull final AbsListView view, final int scrollState) {
        // nothing to do here
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the mail item exists.
        setHasOptionsMenu(true);
        final ListView lvAllReport = requireView().findViewById(ViewId.lvAllReport);
        lvAllReport.setOnScrollListener(this);
        // The first page is requested before the observers below are registered. Its result still
        // arrives through them, because LiveData delivers its latest value to a new active
        // observer.
        loadPage();
        showPaymentType(filter.getType());
        bindFareLabels();

        SwipeRefreshLayout swipeRefresh = requireView().findViewById(ViewId.swipe_refresh_list);
        // Refresh empties the existing adapter rather than dropping it, so later responses append
        // to it and the totals set on the first page are not redrawn.
        swipeRefresh.setOnRefreshListener(() -> {
            if (null != adapter) {
                adapter.clear();
            }
            pageOffset = 0;

            final SwipeRefreshLayout swipe = requireView().findViewById(ViewId.swipe_refresh_list);
            swipe.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

            loadPage();
        });

        final View tvNoResultLM = requireView().findViewById(ViewId.tvNoResultLM);
        // When retrying a later page, loading is set to true. This blocks duplicate scroll
        // requests and makes an empty answer keep the rows already shown. For the first page it
        // stays false, so an empty answer shows the no-data view.
        ViewUtils.setOnClickListener(tvNoResultLM, it -> {
            loading = pageOffset > 0;
            loadPage();
            return Unit.INSTANCE;
        });

        // Each observer is tied to the view lifecycle, so callbacks stop when the view is
        // destroyed. Report pages, a not-allowed signal, connection errors, mail success and mail
        // failures each go to their own handler.
        final ReportFareDetailViewModel viewModel = getViewModel();

        if (null != viewModel) {
            final LiveData2<ReportDetail> reportData = viewModel.getReportDetail();
            if (null != reportData) {
                reportData.observe(getViewLifecycleOwner(), this::showResponse);
            }
        }

        if (null != viewModel) {
            final LiveData2<Object> notAllowedData = viewModel.getNotAllowed();
            if (null != notAllowedData) {
                notAllowedData.observe(getViewLifecycleOwner(), it -> showNoData());
            }
        }

        if (null != viewModel) {
            final LiveData2<Object> errorData = viewModel.getError();
            if (null != errorData) {
                errorData.observe(getViewLifecycleOwner(), it -> showConnectionError());
            }
        }

        if (null != viewModel) {
            final LiveData2<String> sentData = viewModel.getEmailSentMessage();
            if (null != sentData) {
                sentData.observe(getViewLifecycleOwner(), this::showSendReportSuccess);
            }
        }

        if (null != viewModel) {
            final LiveData2<Object> exceptionData = viewModel.getException();
            if (null != exceptionData) {
                exceptionData.observe(getViewLifecycleOwner(), it -> showSendReportError());
            }
        }
    }

    /**
     * Routes a page result. An empty or missing ticket list goes to showNoData. Otherwise it
     * reveals the list, enables mailing and appends the tickets, building the adapter only on the
     * first non-empty page.
     */
    public final void showResponse(@NonNull final ReportDetail response) {
        ((SwipeRefreshLayout) requireView().findViewById(ViewId.swipe_refresh_list)).setRefreshing(false);
        final ReportDetail.ResponseBody data = response.getResponse();
        // Java assertions only run when they are enabled, so without them a null body fails on the
        // next line instead.
        assert data != null;
        final Collection ticket = data.getTicket();
        if (null == ticket || ticket.isEmpty()) {
            showNoData();
        } else {
            // Reset only on success, so the next scroll can request another page.
            loading = false;
            ViewUtils.hide(requireView().findViewById(ViewId.pbReport));
            ViewUtils.show(requireView().findViewById(ViewId.swipe_refresh_list));
            ViewUtils.hide(requireView().findViewById(ViewId.tvNoData));
            if (null != mailMenuItem) {
                mailMenuItem.setVisible(true);
            }
            if (null != adapter) {
                adapter.addAll(ticket);
                adapter.notifyDataSetChanged();
            } else {
                final FareTotals total = data.getTotal();
                // Without totals no adapter is built, so these tickets are not shown and the next
                // response takes this branch again.
                if (null == total) {
                    return;
                }
                final Context context = requireContext();
                adapter = new ReportAdapter(context, getViewModel(), total);
                adapter.addAll(ticket);

                final ListView lvAllReport = requireView().findViewById(ViewId.lvAllReport);
                lvAllReport.setAdapter(adapter);
                showTotals(filter.getCurrency(), total);
            }
        }
    }

    /**
     * Shows the progress bar and asks the view model for pageSize items starting at pageOffset.
     * The result arrives asynchronously through the report observer, not as a return value.
     */
    public final void loadPage() {
        ViewUtils.show(requireView().findViewById(ViewId.pbReport));
        ViewUtils.hide(requireView().findViewById(ViewId.tvNoResultLM));
        final String strFromDate = filter.getStartDate();
        final String strToDate = filter.getEndDate();
        assert null != strFromDate && null != strToDate;
        final String currency = filter.getCurrency();
        assert null != currency;
        final int type = filter.getType();
        getViewModel().getReportDetail(strFromDate, strToDate, type, pageOffset, pageSize, currency);
    }

    @SuppressLint("SetTextI18n")
    public final void bindFareLabels() {
        final String currency = filter.getCurrency();
        assert null != currency;
        final String symbol = CurrencyFormatter.INSTANCE.getCurrencyInfo(currency).getSymbol();
        final String suffix = String.format(" (%s)", symbol);
        ((TextView) requireView().findViewById(ViewId.tvBBFF)).setText(getString(R.string.basic_fare) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttRushHour)).setText(getString(R.string.surcharge) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttTrafic)).setText(getString(R.string.heavy_traffic) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttAddlFee)).setText(getString(R.string.addl_services) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttOtherFee)).setText(getString(R.string.other_fees) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttSubtotal)).setText(getString(R.string.subtotal) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttAFee)).setText(getString(R.string.airport_fee) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttMeetDriver)).setText(getString(R.string.meet_driver) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttTollFee)).setText(getString(R.string.toll_fee) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttTechFee)).setText(getString(R.string.tech_fee) + suffix);
        ((TextView) requireView().findViewById(ViewId.tvBC)).setText(getString(R.string.booking_fee) + suffix);
        ((TextView) requireView().findViewById(ViewId.tvSTax)).setText(getString(R.string.sale_tax) + suffix);
        ((TextView) requireView().findViewById(ViewId.tvTip)).setText(getString(R.string.tips_amt) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttPromo)).setText(getString(R.string.pro_amount) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttTotalAmount)).setText(getString(R.string.total_amt) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttTotalTipAfterRide)).setText(getString(R.string.tip_after_ride) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttRidePay)).setText(getString(R.string.ride_pay) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttGrossEarning)).setText(getString(R.string.gross) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttTransactionFee)).setText(getString(R.string.transaction_fee) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttDeduc)).setText(getString(R.string.driver_deduc) + suffix);
        ((TextView) requireView().findViewById(ViewId.ttNet)).setText(getString(R.string.net_earning) + suffix);
    }

    /**
     * A list with no child views counts as being at the top.
     */
    public final boolean isListAtTop() {
        if (((ListView) requireView().findViewById(ViewId.lvAllReport)).getChildCount() == 0) {
            return true;
        }
        return ((ListView) requireView().findViewById(ViewId.lvAllReport)).getChildAt(0).getTop() == 0;
    }

    /**
     * Always hides the progress bar. The empty state replaces the list only when no follow-up page
     * is loading, so an empty later page leaves the rows already shown.
     */
    public final void showNoData() {
        ViewUtils.hide(requireView().findViewById(ViewId.pbReport));
        if (!loading) {
            ViewUtils.hide(requireView().findViewById(ViewId.swipe_refresh_list));
            ViewUtils.show(requireView().findViewById(ViewId.tvNoData));
            if (null != mailMenuItem) {
                mailMenuItem.setVisible(false);
            }
        }
    }

    @SuppressLint("InflateParams")
    public final void showSendMailDialog() {
        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = null != activity ? ViewUtils.createAlertBuilder(activity) : null;
        final View dialogView = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
        final EditText edtMail = dialogView.findViewById(R.id.edtMail);
        final Button btnSend = dialogView.findViewById(R.id.btnSend);
        final Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        final ImageView imvClean = dialogView.findViewById(R.id.imvClean);
        if (null != builder) {
            builder.setView(dialogView);
        }
        final AlertDialog dialog = null != builder ? builder.create() : null;
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(false);
        }
        ViewUtils.setOnClickListener(btnSend, new SendMailClickListener(edtMail, this, dialog));
        ViewUtils.setOnClickListener(btnCancel, new CancelDialogClickListener(dialog));
        ViewUtils.setOnClickListener(imvClean, new ClearEmailClickListener(edtMail, btnSend));
        ViewUtils.setOnTextChanged(edtMail, new EmailValidityListener(btnSend));
        if (null != dialog) {
            dialog.show();
        }
    }

    public final void showSendReportError() {
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            ViewUtils.showToast(activity, R.string.send_report_error, false);
        }
    }

    public final void showSendReportSuccess(@NonNull final String mail) {
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            // The string resource takes the address as its format argument.
            final String message = getString(R.string.send_report_ok, mail);
            ViewUtils.showMessage(activity, message, false);
        }
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Sets the screen title from the filter's payment-type code, 0 to 15. Any other value leaves
     * the title unchanged.
     */
    public final void showPaymentType(final int type) {
        switch (type) {
            case 0:
                setTitle(getString(R.string.all));
                break;
            case 1:
                setTitle(getString(R.string.personal_card));
                break;
            case 2:
                setTitle(getString(R.string.cash));
                break;
            case 3:
                setTitle(getString(R.string.canceled));
                break;
            case 4:
                setTitle(getString(R.string.noshow));
                break;
            case 5:
                setTitle(getString(R.string.incident));
                break;
            case 6:
                setTitle(getString(R.string.fleet_card));
                break;
            case 7:
                setTitle(getString(R.string.mDispatcher_card));
                break;
            case 8:
                setTitle(getString(R.string.corporate_card));
                break;
            case 9:
                setTitle(getString(R.string.direct_billing));
                break;
            case 10:
                setTitle(getString(R.string.corporate_prepaid));
                break;
            case 11:
                setTitle(getString(R.string.qr_payment));
                break;
            case 12:
                setTitle(getString(R.string.apple_pay));
                break;
            case 13:
                setTitle(getString(R.string.credit_external));
                break;
            case 14:
                setTitle(getString(R.string.wallet));
                break;
            case 15:
                setTitle(getString(R.string.tng_ewallet));
                break;
            default:
        }
    }

    /**
     * Fills the totals row from the first page's totals, formatting each amount in the filter's
     * currency. Optional columns switched off by the view model or the totals flags have both
     * their value and their heading hidden, so the headings set by bindFareLabels stay aligned
     * with the values.
     */
    public final void showTotals(final String currency, final FareTotals total) {
        ((TextView) requireView().findViewById(ViewId.tvTotalNumber)).setText(String.valueOf(total.getTotalReceipts()));
        ((TextView) requireView().findViewById(ViewId.tvTotalFare)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getFare()));
        ((TextView) requireView().findViewById(ViewId.tvTotalBookingFee)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getPartnerCommission()));
        ((TextView) requireView().findViewById(ViewId.tvTotalPromo)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getPromoAmount()));
        ((TextView) requireView().findViewById(ViewId.tvTotalAmout)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getTotal()));
        ((TextView) requireView().findViewById(ViewId.tvTotalTipAfterRide)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getTipAfterCompleted()));
        ((TextView) requireView().findViewById(ViewId.tvTotalSubtotal)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getSubTotal()));
        ((TextView) requireView().findViewById(ViewId.tvTotalNetEarning)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getNetEarning()));
        ((TextView) requireView().findViewById(ViewId.tvTotalGrossEarning)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getGrossEarning()));
        ((TextView) requireView().findViewById(ViewId.tvTotalRidePay)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getRidePayment()));
        // The transaction fee and driver deduction columns depend on view model settings. The
        // remaining optional columns depend on flags in the totals.
        if (getViewModel().isEligible()) {
            ((TextView) requireView().findViewById(ViewId.tvTotalTransactionFee)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getTransactionFee()));
        } else {
            ViewUtils.hide(requireView().findViewById(ViewId.tvTotalTransactionFee));
            ViewUtils.hide(requireView().findViewById(ViewId.ttTransactionFee));
        }
        if (getViewModel().isDriverDeductionEnabled()) {
            ((TextView) requireView().findViewById(ViewId.tvTotalDeduc)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getDriverDeduction()));
        } else {
            ViewUtils.hide(requireView().findViewById(ViewId.tvTotalDeduc));
            ViewUtils.hide(requireView().findViewById(ViewId.ttDeduc));
        }
        if (total.getTechFeeActive()) {
            ((TextView) requireView().findViewById(ViewId.tvTotalTechFee)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getTechFee()));
        } else {
            ViewUtils.hide(requireView().findViewById(ViewId.tvTotalTechFee));
            ViewUtils.hide(requireView().findViewById(ViewId.ttTechFee));
        }
        if (total.getTaxActive()) {
            ((TextView) requireView().findViewById(ViewId.tvTotalTax)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getTax()));
        } else {
            ViewUtils.hide(requireView().findViewById(ViewId.tvTotalTax));
            ViewUtils.hide(requireView().findViewById(ViewId.tvSTax));
        }
        if (total.getAirportActive()) {
            ((TextView) requireView().findViewById(ViewId.tvTotalAirport)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getAirportSurcharge()));
        } else {
            ViewUtils.hide(requireView().findViewById(ViewId.tvTotalAirport));
            ViewUtils.hide(requireView().findViewById(ViewId.ttAFee));
        }
        if (total.getMeetDriverActive()) {
            ((TextView) requireView().findViewById(ViewId.tvTotalMeetDriver)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getMeetDriverFee()));
        } else {
            ViewUtils.hide(requireView().findViewById(ViewId.tvTotalMeetDriver));
            ViewUtils.hide(requireView().findViewById(ViewId.ttMeetDriver));
        }
        if (total.getTipActive()) {
            ((TextView) requireView().findViewById(ViewId.tvTotalTips)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getTip()));
        } else {
            ViewUtils.hide(requireView().findViewById(ViewId.tvTotalTips));
            ViewUtils.hide(requireView().findViewById(ViewId.tvTip));
        }
        if (total.getTollFeeActive()) {
            ((TextView) requireView().findViewById(ViewId.tvTotalTollFee)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, total.getTollFee()));
        } else {
            ViewUtils.hide(requireView().findViewById(ViewId.tvTotalTollFee));
            ViewUtils.hide(requireView().findViewById(ViewId.ttTollFee));
        }
    }

//*** Fields *****************************************************************************************

    public final int layoutId = R.layout.report_fare_detail_frag;
}
