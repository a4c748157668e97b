package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mivitra.coastcabdriver.R

/**
 * One party of a delivery in the booking screen: the pick-up place (index 0), the merchant
 * (index 1) or a recipient (index 2 and up, numbered from 1), with its name, address and status.
 * A tap on the row calls [onPhoneClick] with the party; for food and mart orders the order line
 * calls [onReceiptClicked], and recipients that can change their cart call [onUpdateCart].
 */
class PartyView @JvmOverloads constructor(
    context: Context,
    val party: DeliveryInfo.Recipient?,
    val index: Int,
    recipientCount: Int,
    itemCount: Int,
    isStarted: Boolean,
    isFoodOrMart: Boolean,
    isRecipient: Boolean = false,
    onReceiptClicked: (() -> Unit)? = null,
    onUpdateCart: (() -> Unit)? = null,
    onPhoneClick: ((DeliveryInfo.Recipient) -> Unit)? = null
) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)

        val label = TextView(context)
        label.text = when (index) {
            0 -> "P"
            1 -> "M"
            else -> if (recipientCount > 1) (index - 1).toString() else "D"
        }
        label.gravity = Gravity.CENTER
        addView(label, LayoutParams((32 * resources.displayMetrics.density).toInt(), LayoutParams.WRAP_CONTENT))

        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        val name = TextView(context)
        name.text = party?.name ?: ""
        texts.addView(name)
        val address = TextView(context)
        address.text = party?.address?.address ?: ""
        texts.addView(address)
        if (isStarted && !party?.status.isNullOrEmpty()) {
            val status = TextView(context)
            status.text = party?.status
            texts.addView(status)
        }
        if (party?.isCOD == true && !party.amountCOD.isNullOrEmpty()) {
            val cod = TextView(context)
            cod.text = party.amountCOD
            texts.addView(cod)
        }
        if (isFoodOrMart && onReceiptClicked != null && itemCount > 0) {
            val order = TextView(context)
            order.text = context.getString(R.string.sm_view_order, itemCount)
            order.setOnClickListener { onReceiptClicked() }
            texts.addView(order)
        }
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        if (isRecipient && onUpdateCart != null) {
            val cart = ImageView(context)
            cart.setImageResource(R.drawable.ic_detail)
            cart.setOnClickListener { onUpdateCart() }
            addView(cart)
        }
        if (party != null && onPhoneClick != null) {
            setOnClickListener { onPhoneClick(party) }
        }
    }
}
