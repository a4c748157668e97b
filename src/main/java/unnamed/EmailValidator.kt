package unnamed

import android.util.Patterns

/**
 * Checks an email address against Android's address pattern.
 */
object EmailValidator {
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
}
