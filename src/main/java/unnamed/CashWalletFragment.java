/*
 * Shows the driver's cash wallet balance, along with an optional description and banner, and links
 * to the withdraw and history screens. onViewCreated reads the transfer config, wires the click
 * handlers and observes the view model's wallet and info LiveData, which feed showBalance and
 * showInfo. On the first balance shown, the launching intent's "subAction" extra can open the
 * transfer or history screen once. An Otto subscription refreshes the data after a transfer event
 * and shows a success toast for bank or credit transfers.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity;
import com.ralvalix.driver.ui.withdraw.WithDrawActivity;
import com.mivitra.coastcabdriver.R;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import kotlin.Unit;

public final class CashWalletFragment extends BaseFragment<CashWalletViewModel> {

    /**
     * Stays true until showBalance first runs with a non-null balance, so the intent-driven
     * navigation happens at most once per fragment instance.
     */
    public boolean firstLoad = true;
    /**
     * Filled in onViewCreated and also read by showBalance when it decides whether the "transfer"
     * subAction may open the withdraw screen.
     */
    public TransferConfig transferConfig;
    /**
     * When injected, it is shown at once. It is replaced by each non-null value from the wallet
     * LiveData, and it is passed to the withdraw screen launcher.
     */
    @Inject public CashWalletData cashWallet;

    @Inject
    public CashWalletFragment() {

    }

    /**
     * Hides the description and the banner views when their strings are empty instead of leaving
     * old content visible.
     */
    public final void showInfo(CashWalletInfo2 info) {
        if (info.getDescription().length() > 0) {
            ViewUtils.show(getView().findViewById(ViewIds.tvDescription));
            ((TextView) getView().findViewById(ViewIds.tvDescription)).setText(info.getDescription());
        } else {
            ViewUtils.hide(getView().findViewById(ViewIds.tvDescription));
        }
        if (info.getBanner().length() > 0) {
            Glide.with(getContext())
                    .load(info.getBanner())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            // The image loads asynchronously, so the fragment's view may already
                            // be gone when it arrives. In that case the result is dropped.
                            if (resource == null || CashWalletFragment.this.getView() == null) {
                                return;
                            }
                            ViewUtils.show(CashWalletFragment.this.getView().findViewById(ViewIds.imvBanner));
                            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                            int widthDevice = metrics.widthPixels;
                            // The banner is given a 3:1 frame that spans the screen width. For
                            // example, a width of 1080 px gives a height of 360.
                            int heightBanner = widthDevice / 3;
                            ((ImageView) CashWalletFragment.this.getView().findViewById(ViewIds.imvBanner))
                                    .getLayoutParams().height = heightBanner;
                            ((ImageView) CashWalletFragment.this.getView().findViewById(ViewIds.imvBanner))
                                    .getLayoutParams().width = widthDevice;
                            BitmapDrawable drawable = new BitmapDrawable(CashWalletFragment.this.getResources(), resource);
                            ((ImageView) CashWalletFragment.this.getView().findViewById(ViewIds.imvBanner))
                                    .setBackgroundDrawable(drawable);
                        }
                    });
        } else {
            ViewUtils.hide(getView().findViewById(ViewIds.imvBanner));
        }
    }

    public final void showBalance(CashWallet.CashWalletBalance cashWalletBalance) {
        // A null balance leaves the views unchanged and does not use up firstLoad.
        if (cashWalletBalance == null) {
           return;
        }
        ((TextView) getView().findViewById(ViewIds.tvBalanceAmount)).setText(CurrencyFormatter.INSTANCE.format(cashWalletBalance.getCurrencyISO(),
                cashWalletBalance.getAvailableBalance()));
        // Pending amounts that are null or at most zero hide both the pending value and its label.
        if (cashWalletBalance.getPendingBalance() != null && cashWalletBalance.getPendingBalance() > 0d) {
            ViewUtils.show(getView().findViewById(ViewIds.tvBalancePending));
            ViewUtils.show(getView().findViewById(ViewIds.tvTextBalancePending));
            ((TextView) getView().findViewById(ViewIds.tvBalancePending)).setText(CurrencyFormatter.INSTANCE.format(cashWalletBalance.getCurrencyISO(),
                    cashWalletBalance.getPendingBalance()));
        } else {
            ViewUtils.hide(getView().findViewById(ViewIds.tvBalancePending));
            ViewUtils.hide(getView().findViewById(ViewIds.tvTextBalancePending));
        }

        // Open the screen requested by the launching intent only on the first load.
        if (firstLoad) {
            // Cleared before navigating, so later LiveData updates that call showBalance again do
            // not reopen the screen.
            firstLoad = false;
            Activity activity = getActivity();
            Intent intent = activity == null ? null : activity.getIntent();
            String key = intent == null ? null : intent.getStringExtra("subAction");
            if ("transfer".equals(key)) {
                // The withdraw screen opens only if at least one transfer direction is enabled.
                // Otherwise the "transfer" request is ignored.
                if (transferConfig.getCashToCredit().getEnable() || transferConfig.getCashToBank().getEnable()) {
                    startActivity(WithDrawActivity.Companion.getLauncher(requireContext(), cashWallet));
                }
            } else if ("history".equals(key)) {
                startActivity(new Intent(getContext(), CashWalletHistoryActivity.class));
            }

        }

    }

    @Subscribe
    @SuppressWarnings("unused")
    public final void onTransferEvent(NotifyEvent notifyEvent) {
        // Events whose isUpdate is false are ignored. Any other origin still triggers the refetch,
        // just without a toast.
        if (notifyEvent.isUpdate()) {
            String from = notifyEvent.getFrom();
            if ("bankAccount".equals(from)) {
                ViewUtils.showToast(requireActivity(), R.string.transfer_to_bank_success, false);
            } else if ("creditWallet".equals(from)) {
                ViewUtils.showToast(requireActivity(), R.string.transfer_to_credit_success, false);
            }
            getViewModel().fetchData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        ViewExtensionsKt.setToolbarTitle(this, getString(R.string.cash_wallet));

        transferConfig = getViewModel().getTransferConfig();
        // With no transfer config, setup stops here, so no click handlers, observers or info load
        // are registered.
        if (transferConfig == null) {
            return;
        }
        if (transferConfig.getCashToCredit().getEnable() || transferConfig.getCashToBank().getEnable()) {
            ViewUtils.show(getView().findViewById(ViewIds.tvTransferToAccount));
        } else {
            ViewUtils.hide(getView().findViewById(ViewIds.tvTransferToAccount));
        }

        ViewUtils.onClick(getView().findViewById(ViewIds.tvTransferToAccount), it -> {
            startActivity(WithDrawActivity.Companion.getLauncher(requireContext(), cashWallet));
            return Unit.INSTANCE;
        });

        ViewUtils.onClick(getView().findViewById(ViewIds.tvTransactionHistory), it -> {
            startActivity(new Intent(getContext(), CashWalletHistoryActivity.class));
            return Unit.INSTANCE;
        });

        if (cashWallet != null) {
            // A null inner wallet reaches showBalance as null, which returns without changes.
            CashWallet wallet = cashWallet.getResponse().getCashWallet();
            showBalance(wallet != null ? wallet.getCashWallet() : null);
        } else {
            getViewModel().fetchData();
        }

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed and
        // is re-registered each time the view is created.
        getViewModel().getWalletLiveData().observe(getViewLifecycleOwner(), cashWalletData -> {
            if (cashWalletData != null) {
                cashWallet = cashWalletData;
                CashWallet wallet = cashWalletData.getResponse().getCashWallet();
                showBalance(wallet == null ? null : wallet.getCashWallet());
            }
        });

        getViewModel().getInfoLiveData().observe(getViewLifecycleOwner(), cashWalletInfo -> {
            if (cashWalletInfo != null) {
                showInfo(cashWalletInfo);
            }
        });

        // Called after the info observer is attached, so the result of the load reaches showInfo.
        getViewModel().loadInfo();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cash_wallet_frag;
    }
}
