/*
 * Shows one earnings report as currency-formatted lines in a fragment, and offers a dialog that
 * explains the earnings terms. Injection supplies the argument bundle and the report.
 * onViewCreated reads the currency code and toolbar title from the bundle, stores the code in
 * isoCode, then calls populateEarningsValues. That method writes each report amount through
 * CurrencyFormatter with isoCode. For the cash, transaction fee, deduction and referral rows, it
 * checks the view model to decide whether to fill the row or hide its views. The options menu adds
 * an info action that opens showEarningsDescription, and any other item finishes the host
 * activity.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import androidx.core.text.HtmlCompat;
import androidx.appcompat.app.AlertDialog;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;

import javax.inject.Inject;

public final class EarningsInfoFragment extends BaseFragment<EarningViewModel>
{
    /**
     * Argument bundle; onViewCreated reads its "iso" and "title" keys through getBundle.
     */
    @Inject public Bundle bundle;
    /**
     * Report whose string amounts populateEarningsValues parses and formats.
     */
    @Inject public EarningsReport reportResponse;
    /**
     * Currency code passed to every CurrencyFormatter.format call; it stays "" until onViewCreated
     * copies the bundle's "iso" value into it, and also stays "" when that key is absent.
     */
    public String isoCode = "";

    /**
     * Injectable no-argument constructor, so the injector can create the fragment itself.
     */
    @Inject public EarningsInfoFragment() { }

    /**
     * Injected before use. If still null, Intrinsics.throwUninitializedPropertyAccessException is called with the field name, and throw null
     * raises a NullPointerException should that call return.
     */
    public final Bundle getBundle() {
        Bundle value = this.bundle;
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bundle");
            throw null;
        }

        return value;
    }

    /**
     * Same guard as getBundle, applied to the report; populateEarningsValues reads the report only
     * through this getter, so a missing injection fails with the field name.
     */
    public final EarningsReport getReportResponse() {
        EarningsReport value = this.reportResponse;
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reportResponse");
            throw null;
        }

        return value;
    }

    /**
     * Builds and shows a dialog from the description layout with a close button and explanations
     * for net, gross and, when referrals are active, referral earnings. Each explanation is
     * format_description_money filled with a label ending in a colon and the matching description
     * string, then parsed as HTML.
     */
    @SuppressLint({"InflateParams"}) public final void showEarningsDescription() {
        View rootView = this.getLayoutInflater().inflate(com.mivitra.coastcabdriver.R.layout.dialog_earning_description, null);
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The dialog is created before the close listener is attached because that listener
        // cancels this exact instance.
        AlertDialog.Builder dialogBuilder = ViewUtils.createDialogBuilder(activity);
        dialogBuilder.setView(rootView);
        AlertDialog dialog = dialogBuilder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "dialogBuilder.create()");
        Button btnCancel = rootView.findViewById(com.mivitra.coastcabdriver.R.id.btnClose);
        TextView tvReferral = rootView.findViewById(com.mivitra.coastcabdriver.R.id.tvTitleDescriptionReferral);
        TextView tvNet = rootView.findViewById(com.mivitra.coastcabdriver.R.id.tvTitleDescriptionNet);
        TextView tvGross = rootView.findViewById(com.mivitra.coastcabdriver.R.id.tvTitleDescriptionGross);
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        // The close button cancels the dialog; the callback returns Unit because ViewUtils takes a
        // Kotlin function.
        ViewUtils.setClickListener(btnCancel, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                dialog.cancel();
                return Unit.INSTANCE;
            }
        });
        // The view model must exist here, otherwise checkNotNull throws before referral info is
        // read.
        EarningViewModel viewModel = (EarningViewModel)this.getViewModel();
        Intrinsics.checkNotNull(viewModel);
        ReferralInfo referralInfo = viewModel.getReferralInfo();
        // The referral text is shown only when isActive() is exactly TRUE; a null or false value
        // leaves it at its layout visibility.
        if (referralInfo != null && Intrinsics.areEqual(referralInfo.isActive(), Boolean.TRUE)) {
            Intrinsics.checkNotNullExpressionValue(tvReferral, "tvTitleDescriptionReferral");
            ViewUtils.show(tvReferral);
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String format = "%s:";
            Object[] args = new Object[]{this.getString(com.mivitra.coastcabdriver.R.string.referral_earnings)};
            // "%s:" appends a colon to the label, so a label "X" becomes "X:".
            String result = String.format(format, Arrays.copyOf(args, 1));
            Intrinsics.checkNotNullExpressionValue(result, "java.lang.String.format(format, *args)");
            tvReferral.setText(HtmlCompat.fromHtml(this.getString(com.mivitra.coastcabdriver.R.string.format_description_money, result, this.getString(com.mivitra.coastcabdriver.R.string.referral_earnings_description)), 63));
        }

        // Net and gross labels are built the same way, but they are always set, unlike the
        // referral one.
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = "%s:";
        Object[] args = new Object[]{this.getString(com.mivitra.coastcabdriver.R.string.net_earnings)};
        String dividend = String.format(format, Arrays.copyOf(args, 1));
        Intrinsics.checkNotNullExpressionValue(dividend, "java.lang.String.format(format, *args)");
        stringCompanion = StringCompanionObject.INSTANCE;
        format = "%s:";
        args = new Object[]{this.getString(com.mivitra.coastcabdriver.R.string.gross_earnings)};
        String grossLabel = String.format(format, Arrays.copyOf(args, 1));
        Intrinsics.checkNotNullExpressionValue(grossLabel, "java.lang.String.format(format, *args)");
        tvNet.setText(HtmlCompat.fromHtml(this.getString(com.mivitra.coastcabdriver.R.string.format_description_money, dividend, this.getString(com.mivitra.coastcabdriver.R.string.net_earnings_description)), 63));
        tvGross.setText(HtmlCompat.fromHtml(this.getString(com.mivitra.coastcabdriver.R.string.format_description_money, grossLabel, this.getString(com.mivitra.coastcabdriver.R.string.gross_earnings_description)), 63));
        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * Fills the report screen. Each amount string is parsed with Double.parseDouble, a null string
     * becomes 0.0, and a non-numeric string throws NumberFormatException. The result is formatted
     * with isoCode. Views are looked up through getView every time, so this must run while the
     * fragment view exists, as it does when called from onViewCreated.
     */
    public final void populateEarningsValues() {
        EarningsReport report = this.getReportResponse();
        double doubleValue;

        // Total rides goes straight to setText, without parsing or currency formatting.
        View rootView = this.getView();
        ((com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvRides))).setText(report.getTotalRides());

        rootView = this.getView();
        TextView textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvRidePayment));
        CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
        String iso = this.isoCode;
        String rawValue = report.getRidePayments();
        // For example, "12.5" is formatted from 12.5, and a null string is formatted from 0.0.
        doubleValue = (rawValue == null) ? 0.0 : Double.parseDouble(rawValue);
        textView.setText(formatter.format(iso, doubleValue));
        rootView = this.getView();
        textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvTips));
        formatter = CurrencyFormatter.INSTANCE;
        iso = this.isoCode;
        rawValue = report.getTip();
        doubleValue = (rawValue == null) ? 0.0 : Double.parseDouble(rawValue);
        textView.setText(formatter.format(iso, doubleValue));
        rootView = this.getView();
        textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvGross));
        formatter = CurrencyFormatter.INSTANCE;
        iso = this.isoCode;
        rawValue = report.getGrossEarning();
        doubleValue = (rawValue == null) ? 0.0 : Double.parseDouble(rawValue);
        textView.setText(formatter.format(iso, doubleValue));
        rootView = this.getView();
        textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvTipAfterRide));
        formatter = CurrencyFormatter.INSTANCE;
        iso = this.isoCode;
        rawValue = report.getTipAfterCompleted();
        doubleValue = (rawValue == null) ? 0.0 : Double.parseDouble(rawValue);
        textView.setText(formatter.format(iso, doubleValue));
        rootView = this.getView();
        textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvNetEarning));
        formatter = CurrencyFormatter.INSTANCE;
        iso = this.isoCode;
        rawValue = report.getNetEarning();
        doubleValue = (rawValue == null) ? 0.0 : Double.parseDouble(rawValue);
        textView.setText(formatter.format(iso, doubleValue));
        rootView = this.getView();
        textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvTotalEarning));
        formatter = CurrencyFormatter.INSTANCE;
        iso = this.isoCode;
        rawValue = report.getTotalEarning();
        doubleValue = (rawValue == null) ? 0.0 : Double.parseDouble(rawValue);
        textView.setText(formatter.format(iso, doubleValue));
        // Three optional rows follow, and each takes its flag from the view model. A null view
        // model gives a null flag, which checkNotNull turns into an exception.
        EarningViewModel viewModel = (EarningViewModel)this.getViewModel();
        View target;
        Boolean cashVisible;
        if (viewModel == null) {
            cashVisible = null;
        } else {
            cashVisible = viewModel.isCashVisible();
        }

        Intrinsics.checkNotNull(cashVisible);
        // When shown, cash fills tvCash. When hidden, tvCash, tvTitleCash and viewGross are hidden
        // together.
        if (cashVisible.booleanValue()) {
            rootView = this.getView();
            textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvCash));
            formatter = CurrencyFormatter.INSTANCE;
            iso = this.isoCode;
            rawValue = report.getTotalCash();
            doubleValue = (rawValue == null) ? 0.0 : Double.parseDouble(rawValue);
            textView.setText(formatter.format(iso, doubleValue));
        } else {
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvCash);
            Intrinsics.checkNotNullExpressionValue(target, "tvCash");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvTitleCash);
            Intrinsics.checkNotNullExpressionValue(target, "tvTitleCash");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.viewGross);
            Intrinsics.checkNotNullExpressionValue(target, "viewGross");
            ViewUtils.hide(target);
        }
        viewModel = (EarningViewModel)this.getViewModel();
        Boolean transactionFeeVisible;
        if (viewModel == null) {
            transactionFeeVisible = null;
        } else {
            transactionFeeVisible = viewModel.isTransactionFeeVisible();
        }

        Intrinsics.checkNotNull(transactionFeeVisible);
        // Same pattern for the transaction fee; the hidden case hides tvTitleTransactionFee,
        // tvTransactionFee and viewCash.
        if (transactionFeeVisible.booleanValue()) {
            rootView = this.getView();
            textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvTransactionFee));
            formatter = CurrencyFormatter.INSTANCE;
            iso = this.isoCode;
            rawValue = report.getTransactionFee();
            doubleValue = (rawValue == null) ? 0.0 : Double.parseDouble(rawValue);
            textView.setText(formatter.format(iso, doubleValue));
        } else {
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvTitleTransactionFee);
            Intrinsics.checkNotNullExpressionValue(target, "tvTitleTransactionFee");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvTransactionFee);
            Intrinsics.checkNotNullExpressionValue(target, "tvTransactionFee");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.viewCash);
            Intrinsics.checkNotNullExpressionValue(target, "viewCash");
            ViewUtils.hide(target);
        }

        viewModel = (EarningViewModel)this.getViewModel();
        Boolean deductionVisible;
        if (viewModel == null) {
            deductionVisible = null;
        } else {
            deductionVisible = viewModel.isDeductionVisible();
        }

        Intrinsics.checkNotNull(deductionVisible);
        // Same pattern for deductions; the hidden case hides viewTransaction, tvDeductions and
        // tvTitleDeduc.
        if (deductionVisible.booleanValue()) {
            rootView = this.getView();
            textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvDeductions));
            formatter = CurrencyFormatter.INSTANCE;
            iso = this.isoCode;
            rawValue = report.getDriverDeduction();
            doubleValue = (rawValue == null) ? 0.0 : Double.parseDouble(rawValue);
            textView.setText(formatter.format(iso, doubleValue));
        } else {
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.viewTransaction);
            Intrinsics.checkNotNullExpressionValue(target, "viewTransaction");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvDeductions);
            Intrinsics.checkNotNullExpressionValue(target, "tvDeductions");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvTitleDeduc);
            Intrinsics.checkNotNullExpressionValue(target, "tvTitleDeduc");
            ViewUtils.hide(target);
        }

        // The referral row shows only when referral info exists, is active, and the referral
        // earning does not equal 0.0. A value of "0" parses to 0.0 and hides the row, and "7.5"
        // shows it. A null value gives a null Double, which areEqual does not match with 0.0, so
        // the row shows a formatted 0.0.
        EarningViewModel referralViewModel = (EarningViewModel)this.getViewModel();
        Intrinsics.checkNotNull(referralViewModel);
        ReferralInfo referralInfo = referralViewModel.getReferralInfo();
        if (referralInfo != null) {
            if (Intrinsics.areEqual(referralInfo.isActive(), Boolean.TRUE)) {
                String referralEarning = report.getReferralEarning();
                Double referralValue;
                if (referralEarning == null) {
                    referralValue = null;
                } else {
                    referralValue = Double.valueOf(Double.parseDouble(referralEarning));
                }

                if (!Intrinsics.areEqual(referralValue, 0.0)) {
                    rootView = this.getView();
                    textView = (com.mivitra.lib.ui.TextView)(rootView == null ? null : rootView.findViewById(ViewIds.tvReferral));
                    formatter = CurrencyFormatter.INSTANCE;
                    iso = this.isoCode;
                    rawValue = report.getReferralEarning();
                    if (rawValue == null) {
                        doubleValue = 0.0;
                    } else {
                        doubleValue = Double.parseDouble(rawValue);
                    }

                    textView.setText(formatter.format(iso, doubleValue));
                    // Returning here skips the hide block below, which every other path through
                    // the referral check reaches.
                    return;
                }
            }

            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvTitleReferral);
            Intrinsics.checkNotNullExpressionValue(target, "tvTitleReferral");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvReferral);
            Intrinsics.checkNotNullExpressionValue(target, "tvReferral");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.viewReferral);
            Intrinsics.checkNotNullExpressionValue(target, "viewReferral");
            ViewUtils.hide(target);
        } else {
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvTitleReferral);
            Intrinsics.checkNotNullExpressionValue(target, "tvTitleReferral");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.tvReferral);
            Intrinsics.checkNotNullExpressionValue(target, "tvReferral");
            ViewUtils.hide(target);
            rootView = this.getView();
            target = rootView == null ? null : rootView.findViewById(ViewIds.viewReferral);
            Intrinsics.checkNotNullExpressionValue(target, "viewReferral");
            ViewUtils.hide(target);
        }

    }

    /**
     * Adds the info action; this callback is driven by setHasOptionsMenu(true) in onViewCreated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(com.mivitra.coastcabdriver.R.menu.action_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The info action opens the description dialog, and any other item finishes the host activity
     * if one is attached. Both cases return true, so the selection is treated as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == com.mivitra.coastcabdriver.R.id.actionInfo) {
            showEarningsDescription();
        } else {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        return true;
    }

    /**
     * Order matters: isoCode must be set before populateEarningsValues formats amounts. Missing
     * "iso" or "title" keys fall back to "".
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        String iso = this.getBundle().getString("iso");
        String value;
        if (iso == null) {
            value = "";
        } else {
            value = iso;
        }

        this.isoCode = value;
        String title = this.getBundle().getString("title");
        String titleText;
        if (title == null) {
            titleText = "";
        } else {
            titleText = title;
        }

        ViewExtensionsKt.setToolbarTitle(this, titleText);
        this.populateEarningsValues();
    }

    /**
     * Layout used for this fragment; it must contain every view id that populateEarningsValues
     * looks up, since a missing view leads to a null cast and a failed setText or hide.
     */
    @Override
    public int getLayoutResId() {
        return com.mivitra.coastcabdriver.R.layout.report_earnings_info;
    }
}
