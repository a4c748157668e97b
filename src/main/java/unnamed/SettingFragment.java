/*
 * Settings screen fragment. Once its view exists, it hands the header to the host activity and
 * wires each row to an action: a ringtone picker whose result comes back to this fragment, shifts,
 * a language change, license plates, dispatch association and a notification switch backed by the
 * view model. The visibility of the license plate and notification rows follows view model flags,
 * read each time setupClickListeners runs. The ringtone label is set from the view model at setup
 * and again from the picker result in onActivityResult.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import unnamed.Header;
import com.ralvalix.driver.ui.main.more.setting.dispatch.SettingDispatchActivity;
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity;
import com.ralvalix.driver.ui.main.more.setting.ringtone.RingtoneActivity;
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity;
import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.TextView;

import java.util.Collection;

import javax.inject.Inject;

public final class SettingFragment extends BaseFragment<MoreSettingViewModel> {

    @Override
    public int getLayoutId() {
        return R.layout.more_setting_frag;
    }

    /**
     * Marked for injection so Dagger can create the fragment; it keeps no fields of its own and
     * reads all data through getViewModel.
     */
    @Inject
    public SettingFragment() {}

    /**
     * Must run while the view exists, because every lookup goes through getView and each
     * checkNotNullExpressionValue throws when a view is missing; calling it before onViewCreated
     * fails at the first row. Each getViewModel result must also be non-null, or checkNotNull
     * throws.
     */
    public final void setupClickListeners() {
        View tvRingtone = getView() == null ? null : getView().findViewById(ViewIds.tvRingtone);
        Intrinsics.checkNotNullExpressionValue(tvRingtone, "tvRingtone");
        // The local listener classes reach the fragment itself, so each click uses the context and
        // view model present at click time, not at setup.
        final class RingtoneClick extends Lambda implements Function1 {
            RingtoneClick() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((View) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                // request code 2 is handled in onActivityResult
                SettingFragment.this.startActivityForResult(new Intent(SettingFragment.this.getContext(), RingtoneActivity.class), 2);
            }
        }
        ViewUtils.setOnClick(tvRingtone, new RingtoneClick());
        MoreSettingViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // Seeds the ringtone label from the stored value before any picker result arrives.
        showRingtone(viewModel.getRingtone());
        View tvShift = getView() == null ? null : getView().findViewById(ViewIds.tvShift);
        Intrinsics.checkNotNullExpressionValue(tvShift, "tvShift");
        final class ShiftClick extends Lambda implements Function1 {
            ShiftClick() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((View) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                SettingFragment.this.startActivity(new Intent(SettingFragment.this.getContext(), ShiftActivity.class));
            }
        }
        ViewUtils.setOnClick(tvShift, new ShiftClick());
        View tvLanguage = getView() == null ? null : getView().findViewById(ViewIds.tv_language);
        Intrinsics.checkNotNullExpressionValue(tvLanguage, "tv_language");
        final class LanguageClick extends Lambda implements Function1 {
            LanguageClick() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((View) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                String language;
                Intrinsics.checkNotNullParameter(view, "it");
                LanguageSwitcher languageSwitcher = LanguageSwitcher.INSTANCE;
                Context context = SettingFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                ConfigProvider configProvider = ConfigProvider.INSTANCE;
                Context context2 = SettingFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context2, "requireContext()");
                // The language handed to LanguageSwitcher is read from ConfigProvider for this
                // context under a fixed key, and LanguageChangeHandler is passed as the callback
                // that restarts the activity.
                language = configProvider.getLanguage(context2, "coastdriver");
                languageSwitcher.changeLanguage(context, language, new LanguageChangeHandler(SettingFragment.this));
            }
        }
        ViewUtils.setOnClick(tvLanguage, new LanguageClick());
        MoreSettingViewModel viewModel2 = getViewModel();
        Intrinsics.checkNotNull(viewModel2);
        // When license plates are disabled, the row is hidden and gets no click listener; when
        // enabled, it is shown and wired.
        if (viewModel2.isLicensePlateEnabled()) {
            View tvLicensePlate = getView() == null ? null : getView().findViewById(ViewIds.tvLicensePlate);
            Intrinsics.checkNotNullExpressionValue(tvLicensePlate, "tvLicensePlate");
            ViewUtils.show(tvLicensePlate);
            View tvLicensePlate2 = getView() == null ? null : getView().findViewById(ViewIds.tvLicensePlate);
            Intrinsics.checkNotNullExpressionValue(tvLicensePlate2, "tvLicensePlate");
            final class LicensePlateClick extends Lambda implements Function1 {
                LicensePlateClick() {
                    super(1);
                }

                @Override
                public Object invoke(Object obj) {
                    invoke((View) obj);
                    return Unit.INSTANCE;
                }

                public final void invoke(View view) {
                    Intrinsics.checkNotNullParameter(view, "it");
                    MoreSettingViewModel model = SettingFragment.this.getViewModel();
                    Intrinsics.checkNotNull(model);
                    // While a job is active, the plate screen is not opened: a warning appears
                    // instead, or nothing happens when the fragment has no activity.
                    if (model.hasActiveJob()) {
                        FragmentActivity activity = SettingFragment.this.getActivity();
                        if (activity == null) {
                            return;
                        }
                        ViewUtils.showMessage(activity, R.string.warning_have_job, false);
                        return;
                    }
                    SettingFragment.this.startActivity(new Intent(SettingFragment.this.getContext(), LicensePlateActivity.class));
                }
            }
            ViewUtils.setOnClick(tvLicensePlate2, new LicensePlateClick());
        } else {
            View tvLicensePlate3 = getView() == null ? null : getView().findViewById(ViewIds.tvLicensePlate);
            Intrinsics.checkNotNullExpressionValue(tvLicensePlate3, "tvLicensePlate");
            ViewUtils.hide(tvLicensePlate3);
        }
        MoreSettingViewModel viewModel3 = getViewModel();
        Intrinsics.checkNotNull(viewModel3);
        // A null collection is treated like an empty one. The flag and null checks come first in
        // the condition below, so isEmpty is never reached on null.
        Collection notifyItems = viewModel3.getNotifyItems();
        boolean itemsMissing = notifyItems == null;
        MoreSettingViewModel viewModel4 = getViewModel();
        Intrinsics.checkNotNull(viewModel4);
        // the notify switch is only shown when enabled and there is something to notify about
        if (!viewModel4.isNotifyEnabled() || itemsMissing || notifyItems.isEmpty()) {
            View scNotify = getView() == null ? null : getView().findViewById(ViewIds.scNotify);
            Intrinsics.checkNotNullExpressionValue(scNotify, "scNotify");
            ViewUtils.hide(scNotify);
            View tvNotify = getView() == null ? null : getView().findViewById(ViewIds.tvNotify);
            Intrinsics.checkNotNullExpressionValue(tvNotify, "tvNotify");
            ViewUtils.hide(tvNotify);
        } else {
            View tvNotify = getView() == null ? null : getView().findViewById(ViewIds.tvNotify);
            Intrinsics.checkNotNullExpressionValue(tvNotify, "tvNotify");
            ViewUtils.show(tvNotify);
            View scNotify = getView() == null ? null : getView().findViewById(ViewIds.scNotify);
            Intrinsics.checkNotNullExpressionValue(scNotify, "scNotify");
            ViewUtils.show(scNotify);
        }
        // The checked state is set before the listener is attached, so restoring isNotifyChecked
        // does not call setNotify; swapping these two steps would write the stored value back on
        // every setup.
        SwitchCompat scNotifySwitch = (SwitchCompat) (getView() == null ? null : getView().findViewById(ViewIds.scNotify));
        MoreSettingViewModel viewModel5 = getViewModel();
        Intrinsics.checkNotNull(viewModel5);
        scNotifySwitch.setChecked(viewModel5.isNotifyChecked());
        ((SwitchCompat) (getView() != null ? getView().findViewById(ViewIds.scNotify) : null)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                MoreSettingViewModel model = SettingFragment.this.getViewModel();
                Intrinsics.checkNotNull(model);
                // Each toggle goes straight to the view model.
                model.setNotify(isChecked);
            }
        });
        View tvDispatchAssociate = getView() == null ? null : getView().findViewById(ViewIds.tv_dispatch_associate);
        Intrinsics.checkNotNullExpressionValue(tvDispatchAssociate, "tv_dispatch_associate");
        final class DispatchClick extends Lambda implements Function1 {
            DispatchClick() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((View) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                SettingDispatchActivity.Companion companion = SettingDispatchActivity.Companion;
                Context context = SettingFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                // The intent comes from the companion's newIntent, and requireContext throws if
                // the fragment is not attached when the row is tapped.
                SettingFragment.this.startActivity(companion.newIntent(context));
            }
        }
        ViewUtils.setOnClick(tvDispatchAssociate, new DispatchClick());
    }

    /**
     * Value 1 shows the default sound label; any other value fills sound_x with the number as
     * text, so 3 shows sound_x formatted with "3".
     */
    public final void showRingtone(int i) {
        if (i == 1) {
            TextView textView = (TextView) (getView() == null ? null : getView().findViewById(ViewIds.tvRingtoneValue));
            textView.setText(getString(R.string.sound_default));
            return;
        }
        TextView textView2 = (TextView) (getView() == null ? null : getView().findViewById(ViewIds.tvRingtoneValue));
        textView2.setText(getString(R.string.sound_x, String.valueOf(i)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Integer num;
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result (-1 is RESULT_OK) for request code 2 updates the label;
        // cancellations and other request codes leave it unchanged.
        if (resultCode == -1 && requestCode == 2) {
            // With no intent, nothing changes; an intent without the ringtone extra passes the
            // default -1 on to showRingtone, which shows it through sound_x.
            if (data == null) {
                num = null;
            } else {
                num = Integer.valueOf(data.getIntExtra("ringtone", -1));
            }
            if (num == null) {
                return;
            }
            showRingtone(num.intValue());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The header goes to the host activity, which must be an AppActivity2 or the cast throws.
        // Click wiring comes last, after the view exists for its lookups.
        Header header = (Header) (getView() == null ? null : getView().findViewById(ViewIds.header));
        Intrinsics.checkNotNullExpressionValue(header, "header");
        ((com.ralvalix.driver.AppActivity2<?>) requireActivity()).setHeader(header);
        setupClickListeners();
    }
}
