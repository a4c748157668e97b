/*
 * Creates a dialog for a login request by passing fixed numbers and the request's application id
 * to the base constructor; d ignores its bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.login.LoginClient;

public final class FacebookWebDialog extends h60 {
    public FacebookWebDialog(final Context context, final LoginClient.Request request) {
        super(context, 65536, 65537, 20121101, request.getApplicationId());
    }

    @Override
    public void d(final Bundle bundle) {
    }
}
