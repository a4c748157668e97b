/*
 * A no-argument Kotlin function that opens a deeplink from the action dialog. When invoked, it
 * reads the string currently held in the shared Ref holder, builds an intent with the host
 * activity, and starts it through the fragment.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class DeeplinkAction extends Lambda<Unit>
        implements Function0<Unit> {
    public final Ref.ObjectRef<String> deeplink;
    public final FragmentActivity activity;
    public final DispatchGroupFragment fragment;

    public DeeplinkAction(
            Ref.ObjectRef<String> deepLink,
            FragmentActivity activity,
            DispatchGroupFragment fragment
    ) {
        // The 0 is the Kotlin lambda arity, matching Function0.
        super(0);
        this.deeplink = deepLink;
        this.activity = activity;
        this.fragment = fragment;
    }

    public final void openDeeplink() {
        var intent = ViewUtils.getDeeplinkIntent(deeplink.element, activity);
        // When getDeeplinkIntent returns null, nothing is started.
        if (intent != null) {
            fragment.startActivity(intent);
        }
    }

    @Override
    public Unit invoke() {
        openDeeplink();
        return Unit.INSTANCE;
    }
}
