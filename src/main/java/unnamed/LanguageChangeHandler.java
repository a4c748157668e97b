/*
 * Callback run after a language change. It posts a LanguageChangedEvent on the fragment's bus,
 * then relaunches the host activity with that activity's own intent and finishes it, so the screen
 * is built again.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LanguageChangeHandler extends Lambda implements Function1 {
    public final SettingFragment fragment;

    public LanguageChangeHandler(SettingFragment settingFragment) {
        super(1);
        this.fragment = settingFragment;
    }

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

    /**
     * The string argument is not used. The relaunch starts before finish, so the new instance is
     * requested while the old one still exists.
     */
    public final void invoke(String str) {
        SettingFragment settingFragment = this.fragment;
        settingFragment.getBus().post(new LanguageChangedEvent());
        Activity activity = settingFragment.getActivity();
        Intent intent = null;
        if (activity != null) {
            intent = activity.getIntent();
        }
        settingFragment.startActivity(intent);
        Activity activity2 = settingFragment.getActivity();
        if (activity2 != null) {
            activity2.finish();
        }
    }
}
