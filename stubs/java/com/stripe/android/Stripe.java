// Stand-in for Stripe's com.stripe.android.Stripe client (the Stripe SDK is a billing service and is not used here): it keeps
// the key and declines every card it is asked to confirm, unless a test's own call has set it to accept.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.UUID;

public class Stripe {

    /** App information sent to Stripe; unused by the stand-in. */
    public static Object appInfo;

    /** The request code under which a confirmation's outcome comes back to the fragment that asked for it. */
    public static final int PAYMENT_REQUEST_CODE = 50000;
    private static final String EXTRA_PAYMENT_METHOD = "stripe.paymentMethod";
    private static final String EXTRA_DECLINE = "stripe.decline";

    private static boolean accepting;

    /** The outcome of a confirmation: the card's payment method id when accepted, else null and the decline's message. */
    public interface PaymentResultCallback {
        void onResult(String paymentMethodId, String declineMessage);
    }

    public Stripe(Context context, String publishableKey) {
    }

    /** For tests only: makes the stand-in accept (true) or decline (false) the cards it confirms. */
    public static void acceptCardsForTests(boolean accept) {
        accepting = accept;
    }

    /** Confirms the card set-up behind clientSecret; the outcome reaches the fragment's onActivityResult, as Stripe's own screen returns it. */
    public void confirmPayment(Fragment fragment, String clientSecret) {
        Intent outcome = accepting ? new Intent().putExtra(EXTRA_PAYMENT_METHOD, "pm_" + UUID.randomUUID().toString().replace("-", ""))
                : new Intent().putExtra(EXTRA_DECLINE, "Your card was declined.");
        new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, outcome));
    }

    /** Reads a confirmation's outcome; false when the result is not one. */
    public boolean onPaymentResult(int requestCode, Intent data, PaymentResultCallback callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) return false;
        callback.onResult(data.getStringExtra(EXTRA_PAYMENT_METHOD), data.getStringExtra(EXTRA_DECLINE));
        return true;
    }
}
