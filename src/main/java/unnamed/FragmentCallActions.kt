package unnamed

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.ralvalix.driver.ui.voip.CallActivity
import org.linphone.core.Call

/** Opens the dialler with [phone]; nothing happens for an empty number. */
fun Fragment.callPhone(phone: String?) {
    if (phone.isNullOrEmpty()) return
    try {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

/**
 * Contacts the help centre (command centre) through the in-app call screen: [account] and [phone]
 * are the driver's VoIP login, [name] the title shown for the call.
 */
fun Fragment.openWebPage(
    account: String?,
    phone: String?,
    name: String?,
    withSound: Boolean,
    bookId: String? = null,
    fromTrip: Boolean = false
) {
    val context = context ?: return
    startActivity(CallActivity.getIntent(context, Call.State.OutgoingInit, account, name))
}

/** Makes [header] the host screen's action bar (its title and back arrow). */
fun Fragment.setHeader(header: Header) {
    (activity as? com.ralvalix.driver.AppActivity2<*>)?.setHeader(header)
}
