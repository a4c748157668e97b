// Stand-in for Stripe's com.stripe.android.Stripe client (Stripe SDK is not used here): it only keeps the key; no payment is ever made.
package com.stripe.android;

import android.content.Context;

public class Stripe {

    /** App information sent to Stripe; unused by the stand-in. */
    public static Object appInfo;

    public Stripe(Context context, String publishableKey) {
    }
}
