package unnamed

import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLngBounds
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.support_book_details.*
import javax.inject.Inject

class BookingDetailFragment @Inject constructor() :
    BaseFragment<BooksViewModel>() {
    var idList: ArrayList<String?>? = null
    var photoUri: Uri? = null

    private var noteText: String? = null
    private var hasLocation = false
    private var lastLocation: Location? = null
    private var distance = 0.0
    private var subscription: ow1? = null
    private var isProcessing = false
    private var firstTask: xs1<Any>? = null
    private var secondTask: xs1<Any>? = null
    private var thirdTask: xs1<Any>? = null
    private var fourthTask: xs1<Any>? = null
    private var tasks: ArrayList<xs1<Any>>? = null
    private var countDownTimer: CountDownTimer? = null
    private var remainingMillis = 0L
    private var message: String? = null
    private var dialog: b0? = null
    private var currentText = ""
    private var isRefreshing = false
    private val items = mutableListOf<DetailItem>()
    private var recyclerView: RecyclerView? = null
    private var bookId: String? = null
    private var position = -1
    private var isFirstLoad = true
    private var tripId: String? = null
    private var recipient: DeliveryInfo.Recipient? = null
    private var selectedIndex = -1

    companion object {
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?
        ): BookingDetailFragment {
            val fragment = BookingDetailFragment()
            val bundle = Bundle()
            bundle.putString("bookId", bookId)
            bundle.putString("tripId", tripId)
            bundle.putInt("position", position)
            bundle.putSerializable("recipient", recipient)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getViewModel(): Class<BooksViewModel> {
        return BooksViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.support_book_details
    }

    private fun openCropActivity(source: Uri?) {
        try {
            // Request code 4 identifies the crop result. A failure to start the activity is only
            // logged, so nothing happens on screen.
            startActivityForResult(CropActivity.newIntent(requireActivity(), source, true), 4)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showRecipientNote(book: Book, recipientInfo: DeliveryInfo.Recipient?) {
        val recipientOrder = recipientInfo?.order
        val noteText = buildRecipientNote(book, recipientOrder)
        // The note view is only ever shown here, never hidden, so an empty note leaves it in
        // whatever state it already had.
        if (!noteText.isNullOrEmpty()) {
            tvNoteNew.show()
            // Flags 0 is the legacy HTML mode. The note is rendered as HTML, not plain text.
            tvNoteNew.text = HtmlCompat.fromHtml(noteText, 0)
        }
    }

    // Builds the payment reminder for the recipient with the given order, based on booking status and payment type
    private fun buildRecipientNote(book: Book, recipientOrder: Int?): String? {
        val status = book.status
        val deliveryInfo = book.deliveryInfo ?: return null
        // Returns null when no recipient has a matching order, including when recipientOrder is
        // null and no recipient's order is null.
        val recipientInfo = deliveryInfo.recipients?.find { it.order == recipientOrder }
            ?: return null
        val paymentType = book.paymentType
        val formattedFare = formatRecipientFare(book, recipientOrder)
        // A missing item value is formatted as 0.0 rather than skipped.
        val formattedItemValue = CurrencyFormatter.format(book.currencyISO, book.etaFare?.itemValue ?: 0.0)
        val cop = deliveryInfo.cashOnPickUp

        // Cash on pickup wins over everything else. This branch always returns, so the
        // cash-on-delivery and default rules never run for it.
        if (cop) {
            return when (status) {
                3, 17 -> {
                    // A missing total is inserted into the message as an empty string.
                    val totalAmountCOP = deliveryInfo.totalAmountCOP ?: ""
                    getString(R.string.collect_x_for_goods, totalAmountCOP)
                }

                14 -> if (paymentType == 1) {
                    getString(R.string.collect_x_for_delivery_fee, formattedFare)
                } else {
                    null
                }

                15 -> getString(R.string.remind_get_receipt)

                else -> null
            }
        }

        val cod = deliveryInfo.cashOnDelivery

        // Cash on delivery also always returns, so the default flow runs only when neither cash
        // flag is set.
        if (cod) {
            val notes = mutableListOf<String>()

            when (status) {
                14 -> {
                    if (recipientInfo.isCOD) {
                        val amountCOD = recipientInfo.amountCOD ?: ""
                        notes.add(getString(R.string.collect_x_for_goods, amountCOD))
                        if (paymentType == 17) {
                            notes.add(getString(R.string.collect_x_for_delivery_fee, formattedFare))
                        }
                    }
                }

                3, 17 -> {
                    val totalAmountCOD = deliveryInfo.totalAmountCOD ?: ""
                    notes.add(getString(R.string.pay_x_for_goods, totalAmountCOD))
                    if (paymentType == 16) {
                        val totalFare = formatTotalFare(book)
                        notes.add(getString(R.string.collect_x_for_delivery_fee, totalFare))
                    }
                }
            }

            // Returns null instead of an empty string so that showRecipientNote leaves the view
            // untouched.
            return if (notes.size > 0) notes.joinToString("\n") else null
        }

        // Default flow
        val notes = mutableListOf<String>()

        when (status) {
            14 -> {
                if (paymentType in arrayOf(17, 1)) {
                    notes.add(getString(R.string.collect_x_for_delivery_fee, formattedFare))
                    if (book.isFoodOrMart) {
                        notes.add(getString(R.string.collect_x_for_goods, formattedItemValue))
                    }
                }
            }

            15 -> {
                if (book.isFoodOrMart) {
                    // Only the last merchant's flag counts. With no merchants it is null, and the
                    // pay message is used.
                    val preferred = deliveryInfo.merchants?.lastOrNull()?.isPreferred
                    val noNeed = preferred == true && !book.isOfflinePayment
                    if (noNeed) {
                        notes.add(getString(R.string.no_need_to_pay))
                    } else {
                        notes.add(getString(R.string.pay_x_for_goods, formattedItemValue))
                    }
                } else {
                    notes.add(getString(R.string.remind_get_receipt))
                }
            }

            18 -> {
                val preferred = deliveryInfo.merchants?.lastOrNull()?.isPreferred
                val noNeed = preferred == true && !book.isOfflinePayment
                if (noNeed) {
                    notes.add(getString(R.string.no_need_to_pay))
                } else {
                    notes.add(getString(R.string.pay_x_for_goods, formattedItemValue))
                }
            }

            3, 17 -> {
                if (paymentType in arrayOf(16, 1)) {
                    val totalFare = formatTotalFare(book)
                    notes.add(getString(R.string.collect_x_for_delivery_fee, totalFare))
                }
            }

            else -> {}
        }

        // The default flow joins its notes with a different separator than the cash-on-delivery
        // branch.
        return if (notes.size > 0) notes.joinToString("<\\br>") else null
    }

    private fun drawPickupMarkers(book: Book, boundsBuilder: LatLngBounds.Builder, currentStopLocation: StopLocation?) {
        val dropOffItems = book.listShuttleLocationItems(
            requireContext(),
            isSequence = true,
            isGetFirstStop = book.puPoints?.firstPoint() != null
        )
        // The current stop is left out of the markers. remove drops only the first element equal
        // to it, and does nothing when it is null or absent.
        dropOffItems.remove(currentStopLocation)
        createMarkers(dropOffItems, boundsBuilder, map, R.drawable.ic_marker_green_sl_2, R.drawable.ic_marker_red_number_sl_2)
    }
}
