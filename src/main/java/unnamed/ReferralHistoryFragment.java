/*
 * Shows a paged list of referees with summary counts, fed by the view model's referral LiveData.
 * onViewCreated builds the adapter, requests the first page and observes results, which
 * showReferees appends while toggling the empty-state and bottom views and filling counts and
 * currency. Scrolling to the end requests the next page when the adapter holds exactly offset plus
 * pageSize rows, and swipe-to-refresh clears the adapter and restarts at offset 0. The loading
 * flag links these paths: onScroll sets it before a fetch and appendReferees clears it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvalix.driver.ui.referral.report.ReferralReportActivity;
import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.TextView;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ReferralHistoryFragment extends BaseFragment<ReferralViewModel> implements AbsListView.OnScrollListener {

   /**
    * Index of the first referee of the page last requested; grows by pageSize per scroll-triggered
    * fetch and resets to 0 on refresh.
    */
   public int offset = 0;
    public int pageSize = 20;
    /**
     * True between a scroll-triggered request and the next appendReferees, blocking duplicate page
     * requests and keeping appendReferees from re-setting the adapter.
     */
    public boolean loading = false;
    public ReferralHistoryAdapter adapter;

    /**
     * ISO code of the first total-earning entry, passed to the report screen; stays empty until a
     * summary with earnings arrives.
     */
    public String currency = "";

    @Inject
    public ReferralHistoryFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.referral_history_frag_2;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionInfo) {
            showDetailDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setupAdapter();
        // The initial load passes false as the third argument, while refresh and paging pass true.
        Objects.requireNonNull(getViewModel()).loadReferees(offset, pageSize, false);
        LiveData2<ReferralResponse> referees = Objects.requireNonNull(getViewModel()).getReferralData();
        referees.observe(getViewLifecycleOwner(), getObserver());
        ((SwipeRefreshLayout) findViewById(ViewIds.swipe_refresh_list)).setOnRefreshListener(() -> {
            if (adapter != null) {
                adapter.clear();
            }
            ((SwipeRefreshLayout) findViewById(ViewIds.swipe_refresh_list))
                    .setColorSchemeResources(R.color.colorPrimary);
            // With the adapter cleared, restarting at 0 lets the row count in onScroll line up
            // with offset plus pageSize again.
            offset = 0;
            Objects.requireNonNull(getViewModel()).loadReferees(offset, pageSize, true);
        });
        ViewUtils.setOnClick(findViewById(ViewIds.tvViewReport), (Function1<View, Unit>) view1 -> {
            Fragment fragment = this;
            ReferralReportActivity.Companion companion = ReferralReportActivity.Companion;
            fragment.startActivity(companion.createIntent(fragment.requireActivity(), currency));
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter != null) {
            // Acts only when the last row is visible: with 20 rows and 8 shown from row 12, 12 + 8
            // equals totalItemCount of 20.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                // A full last page means more may follow: at offset 20 and pageSize 20, 40 rows
                // request offset 40, while 35 rows mean the end was reached. The loading check
                // stops repeated scroll callbacks from requesting the same page twice.
                if (adapter.getCount() == (offset + pageSize) && !loading) {
                    offset += pageSize;
                    loading = true;
                    Objects.requireNonNull(getViewModel()).loadReferees(offset, pageSize, true);
                }
            }
        }
    }

    public final void setupAdapter() {
        FragmentActivity activity = requireActivity();
        ReferralViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        adapter = new ReferralHistoryAdapter(activity, viewModel);
        ((ListView) findViewById(ViewIds.lvReferees)).setAdapter(adapter);
        Objects.requireNonNull(adapter).notifyDataSetChanged();
        ((ListView) findViewById(ViewIds.lvReferees)).setOnScrollListener(this);
    }

    private Observer<ReferralResponse> getObserver() {
        return this::showReferees;
    }

    public final void showReferees(ReferralResponse referralResponse) {
        ((SwipeRefreshLayout) findViewById(ViewIds.swipe_refresh_list)).setRefreshing(false);
        if (referralResponse == null) {
            return;
        }

        List<Referee> list = referralResponse.getList();
        Intrinsics.checkNotNull(list);
        if (!list.isEmpty()) {
            appendReferees(list);
            ViewUtils.hide(findViewById(ViewIds.tvNoResult));
            ViewUtils.show(findViewById(ViewIds.viewBottom));
        } else {
            // An empty page reached by scrolling keeps the bottom view, while an empty first or
            // refreshed load hides it.
            if (!loading) {
                ViewUtils.hide(findViewById(ViewIds.viewBottom));
            }
            ViewUtils.show(findViewById(ViewIds.tvNoResult));
        }

        ReferralResponse.ReferralSummary summary = referralResponse.getSummary();
        if (summary == null) return;

        // Falls back to the summary size when no total is given.
        Integer refereeNumber = summary.getTotal();
        if (refereeNumber == null) {
            refereeNumber = summary.getSize();
        }

        Integer activeNumber = summary.getActiveReferees();
        Intrinsics.checkNotNull(activeNumber);

        String refereeNumberString = String.valueOf(refereeNumber);
        String activeNumberString = String.valueOf(activeNumber);
        ((TextView) findViewById(ViewIds.tvRefereeNumber)).setText(refereeNumberString);
        ((TextView) findViewById(ViewIds.tvActiveNumber)).setText(activeNumberString);

        // Only the first earnings entry sets the currency; a summary without earnings keeps the
        // previous value.
        if (summary.getTotalEarning() != null && !summary.getTotalEarning().isEmpty()) {
            String currencyISO = summary.getTotalEarning().get(0).getCurrencyISO();
            currency = currencyISO == null ? "" : currencyISO;
        }
    }

    @SuppressLint("InflateParams")
    public final void showDetailDialog() {
        // A null parent is passed because the view goes into a dialog; the SuppressLint annotation
        // silences the lint warning about it.
        View viewAlert = getLayoutInflater().inflate(R.layout.dialog_detail_referral, null);
        FragmentActivity activity = requireActivity();
        AlertDialog.Builder dialogBuilder = ViewUtils.createAlertDialogBuilder(activity);
        dialogBuilder.setView(viewAlert);
        AlertDialog detailDialog = dialogBuilder.create();
        Button button = viewAlert.findViewById(R.id.btnClose);
        android.widget.TextView des1 = viewAlert.findViewById(R.id.tv_des_refer);
        android.widget.TextView des2 = viewAlert.findViewById(R.id.tv_des_pax);

        String descriptReferredPax = getString(R.string.descript_referred_pax);
        // Flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY, so the string resources can carry HTML
        // markup.
        des1.setText(HtmlCompat.fromHtml(descriptReferredPax, 0));

        String descriptActivePax = getString(R.string.descript_active_pax);
        des2.setText(HtmlCompat.fromHtml(descriptActivePax, 0));

        // The close button cancels the dialog through CancelClickListener.
        ViewUtils.setOnClick(button, new CancelClickListener(detailDialog));
        detailDialog.setContentView(viewAlert);
        detailDialog.show();
    }

    
    public final void appendReferees(List<Referee> referees) {
        Objects.requireNonNull(adapter).addAll(referees);
        // Paged appends skip re-setting the adapter so the list keeps its scroll position; first
        // and refreshed loads set it again.
        if (!loading) {
            ((ListView) findViewById(ViewIds.lvReferees)).setAdapter(adapter);
        }
        // Clearing the flag here reopens paging in onScroll for the next full page.
        loading = false;
         adapter.notifyDataSetChanged();
    }

    // Looks the id up in the fragment's root view, or gives null while there is none.
    private View findViewById(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }
}
