package unnamed

import com.stripe.android.Stripe
import java.util.Date

/**
 * Makes a Stripe bank-account token for payouts from the account owner's details. This build has
 * no Stripe SDK (Stripe is a stand-in), so no token can be made: onError is always called and
 * nothing is saved.
 */
object StripeBankTokenHelper {

    /** A Stripe token; id is what the server is sent. */
    class Token(val id: String)

    fun createBankToken(
        phone: String,
        email: String,
        country: String?,
        currency: String?,
        documentType: String?,
        documentNumber: String?,
        stripe: Stripe,
        zipCode: String,
        address: String,
        city: String,
        state: String,
        businessName: String,
        firstName: String,
        lastName: String,
        birthDate: Date?,
        onSuccess: (Token) -> Unit,
        onError: (String) -> Unit
    ) {
        onError("Stripe is not available, so the bank account cannot be verified")
    }
}
