/*
 * Callback run after a successful password change: it posts a PasswordChangeEvent carrying the
 * fragment's shouldLogout flag on the fragment's bus, then finishes the activity if one is
 * attached.
 */
package unnamed;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Метод вызывается при успешной смене пароля
public final class PasswordChangeSuccess extends Lambda implements Function0 {
    public final ChangePasswordFragment fragment;

    @Override
    public Object invoke() {
        invokeSuccess();
        return Unit.INSTANCE;
    }

    public final void invokeSuccess() {
        fragment.getBus().post(new PasswordChangeEvent(fragment.shouldLogout));

        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public PasswordChangeSuccess(ChangePasswordFragment fragment) {
        // Arity 0, matching Function0; the fragment is kept so that its bus, flag and activity can
        // be read when the callback runs.
        super(0);
        this.fragment = fragment;
    }
}
