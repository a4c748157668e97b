package unnamed

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.stripe.android.Stripe

/**
 * Card payments through Stripe (3-D Secure confirmation and its result), and the child fragments
 * of the payment screens. The Stripe SDK is only a stand-in here: a top-up is never charged, and a
 * card is confirmed only when the stand-in accepts it.
 */
object StripeHelper {

    /** Result code of a payment that did not go through. */
    private const val NOT_PAID = 1
    private const val NOT_PAID_MESSAGE = "Card payment is not available."

    @JvmStatic
    fun replaceFragment(fm: FragmentManager, fragment: Fragment, containerId: Int) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
    }

    @JvmStatic
    fun addFragment(fm: FragmentManager, fragment: Fragment, containerId: Int) {
        fm.beginTransaction().add(containerId, fragment).commitAllowingStateLoss()
    }

    /** Confirms a new card with the set-up behind [clientSecret]; the outcome comes to the fragment's onActivityResult. */
    @JvmStatic
    fun confirmCardPayment(
        fragment: Fragment, stripe: Stripe, cardNumber: String?, cvv: String?, month: Any,
        cardHolderName: String?, zipCodeShown: Boolean, street: String?, postalCode: String?, city: String?,
        state: String?, country: String?, clientSecret: String, onError: (String) -> Unit
    ) {
        stripe.confirmPayment(fragment, clientSecret)
    }

    /** Starts the confirmation of a payment intent: nothing is started, so no result arrives. */
    @JvmStatic
    fun confirmPayment(fragment: Fragment, stripe: Stripe, clientSecret: String) {
    }

    /** The outcome of a card confirmation: (0, payment method id) on success, else (code, message); other results are left alone. */
    @JvmStatic
    fun handleActivityResult(stripe: Stripe, requestCode: Int, data: Intent?, onResult: (Pair<Int, String>) -> Unit) {
        stripe.onPaymentResult(requestCode, data) { id, declined ->
            onResult(if (id != null) Pair(0, id) else Pair(NOT_PAID, declined ?: NOT_PAID_MESSAGE))
        }
    }

    @JvmStatic
    fun handlePaymentResult(stripe: Stripe, requestCode: Int, data: Intent?, onResult: (Pair<Int, String>) -> Unit) {
        onResult(Pair(NOT_PAID, NOT_PAID_MESSAGE))
    }
}
