/*
 * Shows a paged referral report in a list, with pull-to-refresh, running totals and an action that
 * mails the report to an address. The injected or restored ReferralReport carries the query.
 * requestReport stamps it with start and pageSize and hands it to the view model, whose LiveData
 * events come back through the observers set in onViewCreated to handleResponse and the error and
 * mail handlers. onScroll asks for the next page, and the scroll, refresh, response and error
 * paths all share start and loadingMore. The mail dialog's buttons are wired to separate
 * click-handler classes.
 */
package unnamed;

import kotlin.jvm.internal.StringCompanionObject;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.TextView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class ReferralReportFragment extends BaseFragment<ReferralReportDetailViewModel> implements AbsListView.OnScrollListener {
    /**
     * Query for the report: filled by injection, replaced from saved state in onViewCreated, and
     * given start and number before each load.
     */
    @Inject
    public ReferralReport referralReport;
    /**
     * Created in onViewCreated only once a report exists; it is null before that, and onScroll and
     * the refresh listener check for that.
     */
    public ReferralReportAdapter adapter;
    /**
     * Row offset of the most recently requested page: 0 for the first page, then 20, 40 and so on
     * as full pages arrive.
     */
    public int start;
    public int pageSize = 20;
    /**
     * True while a next page (not the first) is being fetched. It decides whether a response
     * appends quietly or resets the views, and it blocks a second page request while one is
     * pending.
     */
    public boolean loadingMore;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it; responses show it only while
     * rows are listed.
     */
    public MenuItem mailMenuItem;

    @Inject
    public ReferralReportFragment() {
        super();
    }

    /**
     * These static bridges are called from the anonymous observers and the refresh listener below;
     * each forwards to the matching instance method or field.
     */
    public static final void onConnectionError(ReferralReportFragment referralReportFragment) {
        referralReportFragment.showConnectionError();
    }

    public static final void onReportLoaded(ReferralReportFragment referralReportFragment, ReferralReportResponse referralReportResponse) {
        referralReportFragment.handleResponse(referralReportResponse);
    }

    public static final void refreshReport(ReferralReportFragment referralReportFragment) {
        referralReportFragment.requestReport();
    }

    public static final void showNoResultFromLoad(ReferralReportFragment referralReportFragment) {
        referralReportFragment.showNoResultView();
    }

    public static final void onSendMailError(ReferralReportFragment referralReportFragment) {
        referralReportFragment.showSendMailError();
    }

    public static final void onSendMailSuccess(ReferralReportFragment referralReportFragment, String email) {
        referralReportFragment.showSendMailSuccess(email);
    }

    public static final void setLoadingMore(ReferralReportFragment referralReportFragment, boolean value) {
        referralReportFragment.loadingMore = value;
    }

    public static final void setStart(ReferralReportFragment referralReportFragment, int value) {
        referralReportFragment.start = value;
    }

    public final ReferralReportAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        menuInflater.inflate(R.menu.action_mail, menu);
        // Kept so that later responses and errors can show or hide the mail action.
        mailMenuItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The mail item opens the send dialog; any other item closes the hosting activity, and
        // both cases report the selection as handled.
        if (menuItem.getItemId() == R.id.actionMail) {
            showSendMailDialog();
            return true;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        // Saved under the same key that onViewCreated reads, so a recreated fragment keeps its
        // query.
        ReferralReport referralReport = this.referralReport;
        if (referralReport != null) {
            bundle.putSerializable("intentReferralReport", referralReport);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page loads when the last row is visible, the adapter holds exactly start +
        // pageSize rows (the previous page came back full) and no page is pending. Example: start
        // 0, pageSize 20 and 20 rows give start 20 and a new request; if that page brings 15 rows,
        // the count is 35 rather than 40, so paging stops.
        if (adapter != null && visibleItemCount + firstVisibleItem == totalItemCount) {
            Intrinsics.checkNotNull(adapter);
            if (adapter.getCount() == this.start + this.pageSize && !loadingMore) {
                this.start += this.pageSize;
                loadingMore = true;
                requestReport();
            }
        }
        // Pull-to-refresh is enabled only when the list sits fully at the top, so a downward swipe
        // in mid-list scrolls instead of refreshing.
        boolean enabled = firstVisibleItem == 0 && isListAtTop();
        View view_fragment = getView();
        ((SwipeRefreshLayout) (view_fragment == null ? null : view_fragment.findViewById(ViewIds.swipe_refresh_list))).setEnabled(enabled);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        setHasOptionsMenu(true);
        // When saved state exists, its value replaces the injected report, and the report becomes
        // null if the key is missing or holds another type.
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("intentReferralReport");
            referralReport = serializable instanceof ReferralReport ? (ReferralReport) serializable : null;
        }
        // Without a report there is nothing to query, so the activity is closed and no views or
        // observers are wired.
        if (referralReport == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                return;
            }
            return;
        }
        // The adapter must exist before any report observer fires, because handleResponse asserts
        // that it is non-null.
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        ReferralReportDetailViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        adapter = new ReferralReportAdapter(requireActivity, viewModel);
        ReferralReportDetailViewModel viewModel2 = getViewModel();
        Intrinsics.checkNotNull(viewModel2);
        ReferralReport referralReport = this.referralReport;
        Intrinsics.checkNotNull(referralReport);
        // The view model receives the same report object that requestReport later changes with
        // paging values.
        viewModel2.setReferralReport(referralReport);
        ReferralReportDetailViewModel viewModel3 = getViewModel();
        if (viewModel3 != null) {
            LiveData2<ReferralReportResponse> report = viewModel3.getReport();
            if (report != null) {
                // Every observer is bound to the view lifecycle, so it stops when the view is
                // destroyed and is registered again on the next onViewCreated.
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                report.observe(viewLifecycleOwner, new Observer<ReferralReportResponse>() {
                    @Override
                    public final void onChanged(ReferralReportResponse response) {
                        onReportLoaded(ReferralReportFragment.this, response);
                    }
                });
            }
        }
        ReferralReportDetailViewModel viewModel4 = getViewModel();
        if (viewModel4 != null) {
            LiveData2<Object> noResultEvent = viewModel4.getNoResultEvent();
            if (noResultEvent != null) {
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                noResultEvent.observe(viewLifecycleOwner, new Observer<Object>() {
                    @Override
                    public final void onChanged(Object value) {
                        showNoResultFromLoad(ReferralReportFragment.this);
                    }
                });
            }
        }
        ReferralReportDetailViewModel viewModel5 = getViewModel();
        if (viewModel5 != null) {
            LiveData2<Object> connectionErrorEvent = viewModel5.getConnectionErrorEvent();
            if (connectionErrorEvent != null) {
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                connectionErrorEvent.observe(viewLifecycleOwner, new Observer<Object>() {
                    @Override
                    public final void onChanged(Object value) {
                        onConnectionError(ReferralReportFragment.this);
                    }
                });
            }
        }
        ReferralReportDetailViewModel viewModel6 = getViewModel();
        if (viewModel6 != null) {
            LiveData2<String> sendMailSuccessEvent = viewModel6.getSendMailSuccessEvent();
            if (sendMailSuccessEvent != null) {
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                sendMailSuccessEvent.observe(viewLifecycleOwner, new Observer<String>() {
                    @Override
                    public final void onChanged(String email) {
                        onSendMailSuccess(ReferralReportFragment.this, email);
                    }
                });
            }
        }
        ReferralReportDetailViewModel viewModel7 = getViewModel();
        if (viewModel7 != null) {
            LiveData2<Object> sendMailErrorEvent = viewModel7.getSendMailErrorEvent();
            if (sendMailErrorEvent != null) {
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                sendMailErrorEvent.observe(viewLifecycleOwner, new Observer<Object>() {
                    @Override
                    public final void onChanged(Object value) {
                        onSendMailError(ReferralReportFragment.this);
                    }
                });
            }
        }
        // A refresh drops all rows, restarts at offset 0 and clears the pending flag, so the
        // response is handled as a first page that attaches the adapter again.
        View view_fragment = getView();
        ((SwipeRefreshLayout) (view_fragment == null ? null : view_fragment.findViewById(ViewIds.swipe_refresh_list))).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                if (getAdapter() != null) {
                    ReferralReportAdapter adapter = getAdapter();
                    Intrinsics.checkNotNull(adapter);
                    adapter.clear();
                }
                setStart(ReferralReportFragment.this, 0);
                setLoadingMore(ReferralReportFragment.this, false);
                View view_fragment = getView();
                ((SwipeRefreshLayout) (view_fragment == null ? null : view_fragment.findViewById(ViewIds.swipe_refresh_list))).setColorSchemeResources(R.color.colorPrimary);
                refreshReport(ReferralReportFragment.this);
            }
        });
        // The fragment itself is the scroll listener that drives paging and the refresh toggle.
        View view_fragment2 = getView();
        ((ListView) (view_fragment2 == null ? null : view_fragment2.findViewById(ViewIds.lvAllReport))).setOnScrollListener(this);
    }

    public final void showConnectionError() {
        // A failed next page undoes the offset step taken in onScroll. For example, start 20 goes
        // back to 0, and the adapter count of 20 then matches 0 + 20 again, so the next scroll to
        // the bottom retries the same page.
        if (loadingMore) {
            start -= pageSize;
            loadingMore = false;
        }
        MenuItem menuItem = mailMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.showError(activity, R.string.error_connection, false);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void handleResponse(ReferralReportResponse response) {
        // The spinner stops before the null check, so it also ends when the response is null.
        View view_fragment = getView();
        ((SwipeRefreshLayout) (view_fragment == null ? null : view_fragment.findViewById(ViewIds.swipe_refresh_list))).setRefreshing(false);
        if (response == null) {
            return;
        }
        int returnCode = response.getReturnCode();
        // 200 is success and 405 is shown as "no result". Any other code hides loading and the
        // mail action, steps back a pending next page, and leaves the current rows as they are.
        if (returnCode != 200) {
            if (returnCode != 405) {
                hideLoading();
                if (loadingMore) {
                    start -= pageSize;
                    loadingMore = false;
                }
                MenuItem menuItem = mailMenuItem;
                if (menuItem != null) {
                    menuItem.setVisible(false);
                    return;
                }
                return;
            }
            showNoResultView();
        } else {
            // On success, the body and its row list are asserted non-null.
            ReferralReportResponse.ResponseData responseData = response.getResponse();
            Intrinsics.checkNotNull(responseData);
            List<ReferralItem> ticket = responseData.getTicket();
            Intrinsics.checkNotNull(ticket);
            // A non-empty page hides the no-result view, shows the list and the mail action, and
            // appends its rows to those already held.
            if (!ticket.isEmpty()) {
                View view_fragment1 = getView();
                View noResultView = view_fragment1 == null ? null : view_fragment1.findViewById(ViewIds.tvNoResult);
                Intrinsics.checkNotNullExpressionValue(noResultView, "tvNoResult");
                ViewUtils.hide(noResultView);
                View view_fragment2 = getView();
                View swipeRefreshView = view_fragment2 == null ? null : view_fragment2.findViewById(ViewIds.swipe_refresh_list);
                Intrinsics.checkNotNullExpressionValue(swipeRefreshView, "swipe_refresh_list");
                ViewUtils.show(swipeRefreshView);
                MenuItem menuItem2 = mailMenuItem;
                if (menuItem2 != null) {
                    menuItem2.setVisible(true);
                }
                ReferralReportAdapter referralReportAdapter = adapter;
                Intrinsics.checkNotNull(referralReportAdapter);
                ReferralReportResponse.ResponseData responseData3 = response.getResponse();
                Intrinsics.checkNotNull(responseData3);
                List<ReferralItem> newTickets = responseData3.getTicket();
                Intrinsics.checkNotNull(newTickets);
                referralReportAdapter.addAll(newTickets);
                // Only a first page attaches the adapter to the list; later pages only notify the
                // adapter that is already attached.
                if (!loadingMore) {
                    View view_fragment3 = getView();
                    ((ListView) (view_fragment3 == null ? null : view_fragment3.findViewById(ViewIds.lvAllReport))).setAdapter(adapter);
                }
                ReferralReportAdapter referralReportAdapter2 = adapter;
                Intrinsics.checkNotNull(referralReportAdapter2);
                referralReportAdapter2.notifyDataSetChanged();
                // loadingMore is cleared just above, so the !loadingMore test below always holds
                // and the totals and header labels are rewritten for every non-empty page whose
                // total is present.
                loadingMore = false;
                ReferralReportResponse.ResponseData responseData4 = response.getResponse();
                Intrinsics.checkNotNull(responseData4);
                ReferralTotal total = responseData4.getTotal();
                if (total != null && !loadingMore) {
                    View view_fragment4 = getView();
                    ((TextView) (view_fragment4 == null ? null : view_fragment4.findViewById(ViewIds.tvTotalNumber))).setText(String.valueOf(total.getSize()));
                    View view_fragment5 = getView();
                    TextView textView = (TextView) (view_fragment5 == null ? null : view_fragment5.findViewById(ViewIds.tvTotalSubtotal));
                    CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
                    ReferralReport referralReport = this.referralReport;
                    Intrinsics.checkNotNull(referralReport);
                    String currency = referralReport.getCurrency();
                    Intrinsics.checkNotNull(currency);
                    // Both amounts are formatted in the report's own currency.
                    textView.setText(currencyFormatter.formatAmount(currency, total.getSubTotalAfterPromotion()));
                    View view_fragment6 = getView();
                    TextView textView2 = (TextView) (view_fragment6 == null ? null : view_fragment6.findViewById(ViewIds.tvTotalReferralEarning));
                    CurrencyFormatter currencyFormatter2 = CurrencyFormatter.INSTANCE;
                    ReferralReport referralReport2 = this.referralReport;
                    Intrinsics.checkNotNull(referralReport2);
                    String currency2 = referralReport2.getCurrency();
                    Intrinsics.checkNotNull(currency2);
                    textView2.setText(currencyFormatter2.formatAmount(currency2, total.getReferralEarning()));
                    CurrencyFormatter currencyFormatter3 = CurrencyFormatter.INSTANCE;
                    ReferralReport referralReport3 = this.referralReport;
                    Intrinsics.checkNotNull(referralReport3);
                    String symbol = currencyFormatter3.toCurrency(referralReport3.getCurrency()).getSymbol();
                    StringCompanionObject stringsHelper = StringCompanionObject.INSTANCE;
                    // For example, a symbol of € gives " (€)", which is appended to both column
                    // titles.
                    String format = String.format(" (%s)", Arrays.copyOf(new Object[]{symbol}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                    View view_fragment7 = getView();
                    ((TextView) (view_fragment7 == null ? null : view_fragment7.findViewById(ViewIds.ttSubtotal))).setText(getString(R.string.subtotal) + format);
                    View view_fragment8 = getView();
                    ((TextView) (view_fragment8 == null ? null : view_fragment8.findViewById(ViewIds.ttReferralEarning))).setText(getString(R.string.referral_earnings) + format);
                    return;
                }
                return;
            } else if (loadingMore) {
                return;
            } else {
                showNoResultView();
                return;
            }
        }
    }

    /**
     * Writes the paging window into the shared report (for example start 40 and number 20) and
     * asks the view model to load it; without a report it does nothing.
     */
    public final void requestReport() {
        ReferralReport referralReport = this.referralReport;
        if (referralReport == null) {
            return;
        }
        referralReport.setStart(start);
        referralReport.setNumber(pageSize);
        ReferralReportDetailViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.loadReport(referralReport);
    }

    /**
     * An empty list counts as at the top; otherwise the first child must sit flush at offset 0.
     * onScroll also requires the first visible item to be index 0.
     */
    public final boolean isListAtTop() {
        View view = getView();
        if (((ListView) (view == null ? null : view.findViewById(ViewIds.lvAllReport))).getChildCount() == 0) {
            return true;
        }
        View view2 = getView();
        if (((ListView) (view2 == null ? null : view2.findViewById(ViewIds.lvAllReport))).getChildAt(0).getTop() != 0) {
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.referral_report_detail_frag;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    public final void showNoResultView() {
        // This is skipped while a next page is pending, so an empty page or a 405 during paging
        // never hides rows already on screen.
        if (!loadingMore) {
            View view_fragment = getView();
            View noResultView = view_fragment == null ? null : view_fragment.findViewById(ViewIds.tvNoResult);
            Intrinsics.checkNotNullExpressionValue(noResultView, "tvNoResult");
            ViewUtils.show(noResultView);
            View view_fragment2 = getView();
            View swipeRefreshView = view_fragment2 == null ? null : view_fragment2.findViewById(ViewIds.swipe_refresh_list);
            Intrinsics.checkNotNullExpressionValue(swipeRefreshView, "swipe_refresh_list");
            ViewUtils.hide(swipeRefreshView);
            MenuItem menuItem = mailMenuItem;
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    @SuppressLint({"InflateParams"})
    public final void showSendMailDialog() {
        AlertDialog.Builder dialogBuilder;
        FragmentActivity activity = getActivity();
        AlertDialog dialog = null;
        // Without an attached activity there is no builder and so no dialog; the handlers are
        // still wired and receive a null dialog, which they skip when dismissing.
        if (activity == null) {
            dialogBuilder = null;
        } else {
            dialogBuilder = ViewUtils.createDialogBuilder(activity);
        }
        View dialogView = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
        EditText edtEmail = (EditText) dialogView.findViewById(R.id.edtMail);
        Button btnSend = (Button) dialogView.findViewById(R.id.btnSend);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        ImageView imvClean = (ImageView) dialogView.findViewById(R.id.imvClean);
        if (dialogBuilder != null) {
            dialogBuilder.setView(dialogView);
        }
        if (dialogBuilder != null) {
            dialog = dialogBuilder.create();
        }
        if (dialog != null) {
            // Taps outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
        }
        Intrinsics.checkNotNullExpressionValue(btnSend, "btnSend");
        ViewUtils.onClick(btnSend, new SendMailClickHandler(edtEmail, this, dialog));
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        ViewUtils.onClick(btnCancel, new CancelClickHandler(dialog));
        Intrinsics.checkNotNullExpressionValue(imvClean, "imvClean");
        // Clean empties the field and disables Send; typing enables Send again only while the text
        // passes EmailValidator.
        ViewUtils.onClick(imvClean, new CleanEmailClickHandler(edtEmail, btnSend));
        Intrinsics.checkNotNullExpressionValue(edtEmail, "edtEmail");
        ViewUtils.onTextChanged(edtEmail, new EmailChangeHandler(btnSend));
        if (dialog != null) {
            dialog.show();
        }
    }

    public final void showSendMailError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.showError(activity, R.string.send_report_error, false);
        }
    }

    public final void showSendMailSuccess(String email) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The entered address is formatted into the success string resource.
            String string = getString(R.string.send_report_ok, email);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.send_report_ok, email)");
            ViewUtils.showMessage(activity, string, false);
        }
    }
}
