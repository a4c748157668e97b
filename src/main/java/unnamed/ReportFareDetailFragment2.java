/*
 * Shows a paged list of fare report entries for the date range, currency and type held in the
 * injected filter, along with a block of fare totals. loadReport asks the view model for one page
 * at the current offset. The view model's LiveData results come back through observers registered
 * in onViewCreated: bindResponse on data, showNoData, showConnectionError, and toasts for the mail
 * results. Scrolling to the end of a full page moves offset forward and loads the next page, and
 * pull-to-refresh starts again from offset zero. The offset and loading fields are shared by the
 * scroll, refresh, retry and response paths, and keep one page request in flight at a time.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.TextView;

import java.util.Collection;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ReportFareDetailFragment2
  extends BaseFragment<ReportFareDetailViewModel>
  implements AbsListView.OnScrollListener
{
  /**
   * Supplies the start date, end date, currency and type for every report request and for the
   * mailed report; it must be injected before onViewCreated runs.
   */
  @Inject
  public ReportFilter filter;
  /**
   * Created lazily by bindResponse on the first non-empty page that has totals; later pages, and
   * pages after a refresh, are appended to this same instance.
   */
  public ReportAdapter adapter;
  /**
   * Row index at which the next requested page starts; it grows by pageSize per page and is reset
   * to 0 on refresh.
   */
  public int offset;
  /**
   * True while a later page is being fetched; it blocks repeat page requests in onScroll and stops
   * showNoData from hiding rows already on screen.
   */
  public boolean loading;
  /**
   * Null until onCreateOptionsMenu runs; bindResponse and showNoData dereference it, so the menu
   * must be created before data arrives.
   */
  public MenuItem mailMenuItem;
  /**
   * Rows per request; a page that comes back shorter than this means there are no further pages to
   * fetch.
   */
  public int pageSize = 20;
  /**
   * Set once in the constructor and returned by getLayoutId.
   */
  public final int layoutId;

  @Override
  public int getLayoutId() {
    return layoutId;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // The mail action starts hidden and is shown only by bindResponse when entries arrive.
    inflater.inflate(R.menu.action_mail, menu);
    mailMenuItem = menu.findItem(R.id.actionMail);
    mailMenuItem.setVisible(false);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Any other item, such as the up button, closes the host activity; true is returned in both
    // cases so the event counts as handled.
    if (item.getItemId() == R.id.actionMail) {
      showSendMailDialog();
    } else {
      Activity activity = getActivity();
      if (activity != null)
        activity.finish();
    }
    return true;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    ReportAdapter localFareDetailAdapter = adapter;
    // Fires only when the last visible row is the last row in the list.
    if ((localFareDetailAdapter != null) && (visibleItemCount + firstVisibleItem == totalItemCount))
    {
      int localInt = localFareDetailAdapter.getCount();
      int i = pageSize;
      // Fetches another page only if the rows held so far fill every requested page exactly. For
      // example, with offset 0 and pageSize 20, a count of 20 moves offset to 20 and loads, while
      // a count of 15 stops paging. The loading flag stops a second request until the first one
      // resolves.
      if ((offset + i == localInt) && (!loading))
      {
        offset += i;
        loading = true;
        loadReport();
      }
    }
    // Swipe refresh is enabled only when the first row is fully at the top, so that an upward drag
    // in the middle of the list scrolls rather than refreshes.
    boolean bool = firstVisibleItem == 0;
    if (bool) bool = isListAtTop();
    View root = getView();
    ((SwipeRefreshLayout) (root == null ? null : root.findViewById(ViewIds.swipe_refresh_list))).setEnabled(bool);
  }

  @Override
  @SuppressLint({"SetJavaScriptEnabled"})
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    setHasOptionsMenu(true);

    View root = getView();
    ((ListView) (root == null ? null : root.findViewById(ViewIds.lvAllReport))).setOnScrollListener(this);

    // The first page is requested before the observers below are registered; the results arrive on
    // those observers.
    loadReport();

    // The type is unboxed on the way to setPaymentTypeTitle, so the filter must return a non-null
    // value.
    Integer localInteger = filter.getType();
    setPaymentTypeTitle(localInteger);

    setCurrencyLabels();
    root = getView();
    ((SwipeRefreshLayout) (root == null ? null : root.findViewById(ViewIds.swipe_refresh_list)))
      .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public final void onRefresh() {
        // Refresh keeps the existing adapter but empties it, so bindResponse appends the new first
        // page to it, and the totals set on the adapter's creation are not bound again.
        ReportAdapter localFareDetailAdapter = adapter;
        if (localFareDetailAdapter != null) {
          localFareDetailAdapter.clear();
        }
        offset = 0;
        View refreshRoot = getView();
        ((SwipeRefreshLayout) (refreshRoot == null ? null : refreshRoot.findViewById(ViewIds.swipe_refresh_list)))
          .setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        loadReport();
      }
    });
    root = getView();
    // Retry action for the no-result text shown after a connection error. It reloads the same
    // offset.
    final class ReloadClickListener extends Lambda<Unit> implements Function1<View, Unit>
    {
      ReloadClickListener()
      {
        super(1);
      }

      @Override
      public Unit invoke(View it) {
        // When retrying a later page (offset above 0), loading is set again so that an empty
        // result leaves the current rows visible instead of switching to the no-data view.
        loading = offset > 0;
        loadReport();
        return Unit.INSTANCE;
      }
    }
    ViewUtils.setOnClickListener(root == null ? null : root.findViewById(ViewIds.tvNoResultLM), new ReloadClickListener());

    ReportFareDetailViewModel localReportFareDetailViewModel = getViewModel();
    if (localReportFareDetailViewModel != null) {
      LiveData2<ReportDetail> reportDetail = localReportFareDetailViewModel.getReportDetail();
      if (reportDetail != null) {
        // Each observer is bound to the view lifecycle, so callbacks stop once the view is
        // destroyed and never touch a null root in between.
        reportDetail.observe(getViewLifecycleOwner(), new Observer<ReportDetail>()
        {
          @Override
          public final void onChanged(ReportDetail response) {
            bindResponse(response);
          }
        });
      }
    }

    localReportFareDetailViewModel = getViewModel();
    if (localReportFareDetailViewModel != null) {
      LiveData2<Object> notAllowed = localReportFareDetailViewModel.getNotAllowed();
      if (notAllowed != null) {
        notAllowed.observe(getViewLifecycleOwner(), new Observer<Object>()
        {
          @Override
          public final void onChanged(Object value) {
            showNoData();
          }
        });
      }
    }

    localReportFareDetailViewModel = getViewModel();
    if (localReportFareDetailViewModel != null) {
      LiveData2<Object> connectionError = localReportFareDetailViewModel.getError();
      if (connectionError != null) {
        connectionError.observe(getViewLifecycleOwner(), new Observer<Object>()
        {
          @Override
          public final void onChanged(Object value) {
            showConnectionError();
          }
        });
      }
    }

    localReportFareDetailViewModel = getViewModel();
    if (localReportFareDetailViewModel != null) {
      LiveData2<String> emailSentMessage = localReportFareDetailViewModel.getEmailSentMessage();
      if (emailSentMessage != null) {
        emailSentMessage.observe(getViewLifecycleOwner(), new Observer<String>()
        {
          @Override
          public final void onChanged(String it) {
            showSendReportOk(it);
          }
        });
      }
    }

    localReportFareDetailViewModel = getViewModel();
    if (localReportFareDetailViewModel != null) {
      LiveData2<Object> exception = localReportFareDetailViewModel.getException();
      if (exception != null) {
        exception.observe(getViewLifecycleOwner(), new Observer<Object>()
        {
          @Override
          public final void onChanged(Object value) {
            showSendReportError();
          }
        });
      }
    }
  }

  /**
   * Handles one page of results. A non-empty ticket list ends the current load, reveals the list,
   * and either appends to the adapter or builds it together with the totals block. A null or empty
   * list goes to showNoData.
   */
  public final void bindResponse(ReportDetail response)
  {
    View root = getView();
    ((SwipeRefreshLayout) (root == null ? null : root.findViewById(ViewIds.swipe_refresh_list))).setRefreshing(false);
    ReportDetail.ResponseBody localResponseBody = response.getResponse();
    Collection tickets = localResponseBody.getTicket();
    if ((tickets != null) && (!tickets.isEmpty())) {
      loading = false;
      root = getView();
      ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.pbReport));
      root = getView();
      ViewUtils.show(root == null ? null : root.findViewById(ViewIds.swipe_refresh_list));
      root = getView();
      ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvNoData));
      MenuItem localMenuItem = mailMenuItem;
      ReportFareDetailViewModel localReportFareDetailViewModel = getViewModel();
      // The mail action becomes visible unless the view model's total count equals exactly 1.
      localMenuItem.setVisible(localReportFareDetailViewModel.getTotalCount() != 1);
      if (adapter != null) {
        ReportAdapter localFareDetailAdapter = adapter;
        localFareDetailAdapter.addAll(tickets);
        adapter.notifyDataSetChanged();
      } else {
        localResponseBody = response.getResponse();
        FareTotals total = localResponseBody.getTotal();
        // Without totals the adapter is not created and nothing is shown, and it will be attempted
        // again on the next non-empty response; the progress bar has already been hidden above.
        if (total == null) {
          return;
        }
        Context context = requireContext();
        localReportFareDetailViewModel = getViewModel();
        ReportAdapter localFareDetailAdapter = new ReportAdapter(context, localReportFareDetailViewModel, total);
        adapter = localFareDetailAdapter;
        localFareDetailAdapter.addAll(tickets);
        root = getView();
        ((ListView) (root != null ? root.findViewById(ViewIds.lvAllReport) : null)).setAdapter(adapter);
        String currency = filter.getCurrency();
        // Totals are bound only here, when the adapter is first created, using the currency from
        // the filter.
        bindTotals(currency, total);
      }
    }
    else showNoData();
  }

  /**
   * Shows the progress bar, hides the retry text, and asks the view model for pageSize rows
   * starting at offset. The result is delivered asynchronously through the observers.
   */
  public final void loadReport()
  {
    View root = getView();
    ViewUtils.show(root == null ? null : root.findViewById(ViewIds.pbReport));
    root = getView();
    ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvNoResultLM));
    String str = filter.getStartDate();
    String str2 = filter.getEndDate();
    String str3 = filter.getCurrency();
    Integer localInteger = filter.getType();
    // Unboxing the filter type; a null type would throw here.
    int mode = localInteger;
    ReportFareDetailViewModel localReportFareDetailViewModel = getViewModel();
    localReportFareDetailViewModel.getReportDetail(str, str2, mode, offset, pageSize, str3);
  }

  @SuppressLint({"SetTextI18n"})
  public final void setCurrencyLabels()
  {
    CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
    String currencyString = filter.getCurrency();
    String currency = formatter.getCurrency(currencyString).getSymbol();
    String str1 = " (%s)";
    String tempCurrency = String.format(str1, currency);
    View view = getView();

    ((TextView) (view == null ? null : view.findViewById(ViewIds.ttAFee))).setText(
      getString(R.string.airport_fee) + tempCurrency);
    view = getView();
    ((TextView) (view == null ? null : view.findViewById(ViewIds.ttMeetDriver))).setText(
      getString(R.string.meet_driver) + tempCurrency);
    view = getView();
    ((TextView) (view == null ? null : view.findViewById(ViewIds.ttTollFee))).setText(
      getString(R.string.toll_fee) + tempCurrency);
    view = getView();
    ((TextView) (view == null ? null : view.findViewById(ViewIds.ttTotalEarning))).setText(
      getString(R.string.total_earnings) + tempCurrency);
    view = getView();
    ((TextView) (view == null ? null : view.findViewById(ViewIds.tvTip))).setText(
      getString(R.string.tips_amt) + tempCurrency);
    view = getView();
    ((TextView) (view == null ? null : view.findViewById(ViewIds.ttTotalTipAfterRide))).setText(
      getString(R.string.tip_after_ride) + tempCurrency);
    view = getView();
    ((TextView) (view == null ? null : view.findViewById(ViewIds.ttRidePay))).setText(
      getString(R.string.ride_pay) + tempCurrency);
    view = getView();
    ((TextView) (view == null ? null : view.findViewById(ViewIds.ttGrossEarning))).setText(
      getString(R.string.gross) + tempCurrency);
  }

  /**
   * Decides whether the list is scrolled fully to the top. An empty list counts as at the top.
   */
  public final boolean isListAtTop()
  {
    View view = getView();
    int childCount = ((ListView) (view == null ? null : view.findViewById(ViewIds.lvAllReport))).getChildCount();
    if (childCount == 0) {
      return true;
    }
    view = getView();
    // The first attached child is the topmost visible row; a top offset of 0 means it is not
    // partly scrolled off.
    return ((ListView) (view == null ? null : view.findViewById(ViewIds.lvAllReport))).getChildAt(0).getTop() == 0;
  }

  /**
   * Ends the load, stops the refresh spinner and the progress bar, shows the retry text and a
   * connection error toast. The rows already loaded stay as they are.
   */
  public final void showConnectionError()
  {
    loading = false;
    View view = getView();
    ((SwipeRefreshLayout) (view == null ? null : view.findViewById(ViewIds.swipe_refresh_list))).setRefreshing(false);
    // Reuses the root fetched just above instead of calling getView again.
    ViewUtils.hide(view == null ? null : view.findViewById(ViewIds.pbReport));
    view = getView();
    ViewUtils.show(view == null ? null : view.findViewById(ViewIds.tvNoResultLM));
    FragmentActivity activity = getActivity();
    if (activity != null) ViewUtils.showToast(activity, R.string.error_connection, false);
  }

  /**
   * Always hides the progress bar. It replaces the list with the no-data text and hides the mail
   * action only when no later-page load is in progress, so an empty later page keeps earlier rows
   * on screen.
   */
  public final void showNoData()
  {
    View view1 = getView();
    ViewUtils.hide(view1 == null ? null : view1.findViewById(ViewIds.pbReport));
    if (!loading)
    {
      view1 = getView();
      ViewUtils.hide(view1 == null ? null : view1.findViewById(ViewIds.swipe_refresh_list));
      view1 = getView();
      ViewUtils.show(view1 == null ? null : view1.findViewById(ViewIds.tvNoData));
      MenuItem menuItem = mailMenuItem;
      menuItem.setVisible(false);
    }
  }

  @SuppressLint({"InflateParams"})
  public final void showSendMailDialog()
  {
    FragmentActivity activity = getActivity();
    AlertDialog.Builder builder;

    if (activity == null) {
      builder = null;
    } else {
      builder = ViewUtils.createDialogBuilder(activity);
    }
    View view = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
    EditText editText = (EditText)view.findViewById(R.id.edtMail);
    Button button = (Button)view.findViewById(R.id.btnSend);
    Button button2 = (Button)view.findViewById(R.id.btnCancel);
    ImageView cleanIcon = (ImageView)view.findViewById(R.id.imvClean);
    if (builder != null) builder.setView(view);
    AlertDialog dialog = null;
    if (builder != null) dialog = builder.create();
    // Tapping outside does not close the dialog, so it closes only through send or cancel.
    if (dialog != null) dialog.setCanceledOnTouchOutside(false);
    Button button3 = button;

    // On send, trims the field, asks the view model to mail the report for the current filter,
    // then closes the dialog. The outcome arrives later through the emailSentMessage or exception
    // observers.
    final class SendMailClickListener extends Lambda<Unit> implements Function1<View, Unit>
    {
      private final EditText edtEmail;
      private final ReportFareDetailFragment2 fragment;
      private final AlertDialog dialog;

      SendMailClickListener(EditText edtEmail, ReportFareDetailFragment2 fragment, AlertDialog dialog)
      {
        super(1);
        this.edtEmail = edtEmail;
        this.fragment = fragment;
        this.dialog = dialog;
      }

      @Override
      public Unit invoke(View it) {
        CharSequence text = edtEmail.getText().toString();

        boolean startFound = false;
        int start = 0;
        int end = text.length() - 1;

        // strip leading and trailing characters up to and including the space
        while (start <= end)
        {
          boolean whitespace = text.charAt(!startFound ? start : end) <= ' ';
          if (!startFound) {
            if (!whitespace) {
              startFound = true;
            }
            else ++start;
          }
          else if (!whitespace)
            break;
          else
            --end;
        }

        // For empty or all-blank input, start ends at end plus 1, so the result is an empty
        // string.
        String email = text.subSequence(start, end + 1).toString();
        ReportFareDetailViewModel localReportFareDetailViewModel = fragment.getViewModel();
        String startDate = fragment.filter.getStartDate();
        String endDate = fragment.filter.getEndDate();
        Integer type = fragment.filter.getType();
        int mode3 = type;
        String currency = fragment.filter.getCurrency();
        localReportFareDetailViewModel.sendMailReport(email, startDate, endDate, mode3, currency);
        if (dialog != null) {
          dialog.dismiss();
        }
        return Unit.INSTANCE;
      }
    }

    ViewUtils.setOnClickListener(button3, new SendMailClickListener(editText, this, dialog));
    final class DismissDialogListener extends Lambda<Unit> implements Function1<View, Unit>
    {
      private final AlertDialog dialog;

      DismissDialogListener(AlertDialog dialog)
      {
        super(1);
        this.dialog = dialog;
      }

      @Override
      public Unit invoke(View it) {
        if (dialog != null) dialog.dismiss();
        return Unit.INSTANCE;
      }
    }
    ViewUtils.setOnClickListener(button2, new DismissDialogListener(dialog));

    // Clearing the field also disables send directly, keeping it in step with the validator.
    final class CleanEmailListener extends Lambda<Unit> implements Function1<View, Unit>
    {
      private final EditText edtEmail;
      private final Button btnSend;

      CleanEmailListener(EditText edtEmail, Button btnSend)
      {
        super(1);
        this.edtEmail = edtEmail;
        this.btnSend = btnSend;
      }

      @Override
      public Unit invoke(View it) {
        edtEmail.getText().clear();
        btnSend.setEnabled(false);
        return Unit.INSTANCE;
      }
    }
    ViewUtils.setOnClickListener(cleanIcon, new CleanEmailListener(editText, button3));

    EditText editText2 = editText;
    // Runs on each text change and enables send only while EmailValidator accepts the current
    // text.
    final class SendButtonToggleListener extends Lambda<Unit> implements Function1<String, Unit>
    {
      private final Button btnSend;

      SendButtonToggleListener(Button btnSend)
      {
        super(1);
        this.btnSend = btnSend;
      }

      @Override
      public Unit invoke(String it) {
        btnSend.setEnabled(EmailValidator.INSTANCE.isValid(it));
        return Unit.INSTANCE;
      }
    }
    ViewUtils.addTextChangedListener(editText2,
                                     new SendButtonToggleListener(button3));

    if (dialog != null) dialog.show();
  }

  public final void showSendReportError()
  {
    FragmentActivity activity = getActivity();
    if (activity != null) ViewUtils.showToast(activity, R.string.send_report_error, false);
  }

  /**
   * The toast text is the send_report_ok string formatted with the address returned by the view
   * model.
   */
  public final void showSendReportOk(String mail)
  {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      ViewUtils.showToast(activity,
              getString(R.string.send_report_ok, mail), false);
    }
  }

  /**
   * Sets the screen title from the filter's type. Each value from 0 to 15 selects its own string
   * resource, and any other value leaves the title unchanged.
   */
  public final void setPaymentTypeTitle(int paymentType)
  {
    switch (paymentType) {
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
    }
  }

  /**
   * Fills the totals block. The receipt count, tip-after-ride, gross, ride pay and total earnings
   * rows are always set. The airport, meet-driver, tip and toll rows are shown only when their
   * flag is on, and for all but the tip row, only when a view model count is also zero. A row that
   * is not shown hides both its value and its header label.
   */
  public final void bindTotals(String currency, FareTotals totals)
  {
    View viewRef = getView();
    ((TextView) (viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalNumber))).setText(String.valueOf(totals.getTotalReceipts()));
    viewRef = getView();
    ((TextView) (viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalTipAfterRide))).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, totals.getTipAfterCompleted().doubleValue()));
    viewRef = getView();
    ((TextView) (viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalGrossEarning))).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, totals.getGrossEarning().doubleValue()));
    viewRef = getView();
    ((TextView) (viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalRidePay))).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, totals.getRidePayment().doubleValue()));

    Boolean localBoolean = totals.getAirportActive();
    // The flag is unboxed, so it must be non-null; when it is off or the detail count is non-zero,
    // the airport value and its label are hidden together.
    if (localBoolean && getViewModel().getDetailCount() == 0) {
      viewRef = getView();
      ((TextView) (viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalAirport))).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, totals.getAirportSurcharge().doubleValue()));
    } else {
      viewRef = getView();
      ViewUtils.hide(viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalAirport));
      viewRef = getView();
      ViewUtils.hide(viewRef == null ? null : viewRef.findViewById(ViewIds.ttAFee));
    }

    Boolean meetDriverBolean = totals.getMeetDriverActive();
    // Same pattern as the airport row, but gated on the view model's row count.
    if (meetDriverBolean && getViewModel().getRowCount() == 0) {
      viewRef = getView();
      ((TextView) (viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalMeetDriver))).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, totals.getMeetDriverFee().doubleValue()));
    } else {
      viewRef = getView();
      ViewUtils.hide(viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalMeetDriver));
      viewRef = getView();
      ViewUtils.hide(viewRef == null ? null : viewRef.findViewById(ViewIds.ttMeetDriver));
    }

    Boolean tipBolean = totals.getTipActive();
    // The tip row depends only on its flag, with no count check.
    if (tipBolean.booleanValue())
    {
      viewRef = getView();
      ((TextView) (viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalTips))).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, totals.getTip().doubleValue()));
    }
    else {
      viewRef = getView();
      ViewUtils.hide(viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalTips));
      viewRef = getView();
      ViewUtils.hide(viewRef == null ? null : viewRef.findViewById(ViewIds.tvTip));
    }

    Boolean tollFeeBolean = totals.getTollFeeActive();
    // Same pattern as the airport row, but gated on the view model's page count.
    if (tollFeeBolean && getViewModel().getPageCount() == 0) {
      viewRef = getView();
      ((TextView) (viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalTollFee))).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, totals.getTollFee().doubleValue()));
    } else {
      viewRef = getView();
      ViewUtils.hide(viewRef == null ? null : viewRef.findViewById(ViewIds.tvTotalTollFee));
      viewRef = getView();
      ViewUtils.hide(viewRef == null ? null : viewRef.findViewById(ViewIds.ttTollFee));
    }

    viewRef = getView();
    ((TextView) (viewRef != null ? viewRef.findViewById(ViewIds.tvTotalTotalEarning) : null)).setText(CurrencyFormatter.INSTANCE.formatAmount(currency, totals.getTotalEarning().doubleValue()));
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }

  /**
   * Injection constructor; it fixes the layout the fragment inflates.
   */
  @Inject
  public ReportFareDetailFragment2()
  {
    layoutId = R.layout.report_fare_detail_frag_2;
  }
}
