package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.ralvalix.driver.ui.note.NoteActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView

/**
 * Shows one booking's detail: extra services, passenger counts, note or instructions, promo and
 * fare, and which call and arrive buttons are shown.
 */
class BookingDetailFragment : BaseFragment<BooksViewModel>() {

    /**
     * When true, non-delivery, non-intercity bookings show totalWithoutPromo instead of fare.
     */
    private var hasLocation = false

    var photoUri: Uri? = null
        private set

    private var flagActive = false

    var adapter: b0? = null
        private set

    private var bookId2: String? = null

    private fun bindBook(book: Booking) {
        val services = book.services

        // Only active services are listed. An active service with a null name throws here.
        val serviceNames = if (services.isNullOrEmpty())
            emptyList<String>()
        else services
            .filter { it.active }
            .map { it.name!! }

        if (serviceNames.isNotEmpty()) {
            view?.findViewById<TextView>(R.id.tvAdditionalNew)?.show()
            view?.findViewById<TextView>(R.id.tvAdditional)?.show()
            view?.findViewById<android.widget.TextView>(R.id.tv_label_st_additional)?.show()
            view?.findViewById<android.widget.TextView>(R.id.tv_st_additional)?.show()
            view?.findViewById<TextView>(R.id.tvAdditionalNew)?.text =
                yn2.b(serviceNames, ", ")
            view?.findViewById<TextView>(R.id.tvAdditional)?.text =
                yn2.b(serviceNames, ", ")
            view?.findViewById<android.widget.TextView>(R.id.tv_st_additional)?.text =
                yn2.b(serviceNames, ", ")
        } else {
            view?.findViewById<TextView>(R.id.tvAdditionalNew)?.hide()
            view?.findViewById<TextView>(R.id.tvAdditional)?.hide()
            view?.findViewById<android.widget.TextView>(R.id.tv_label_st_additional)?.hide()
            view?.findViewById<android.widget.TextView>(R.id.tv_st_additional)?.hide()
        }

        // The click is set even when the label is hidden, and it passes every service, inactive
        // ones included.
        requireView().findViewById<TextView>(R.id.tvAdditionalNew).onClick {
            setItems(services, book.currencyISO)
        }

        requireView().findViewById<TextView>(R.id.tvAdditional).onClick {
            setItems(services, book.currencyISO)
        }

        // Transport bookings hide the separate name, pax and luggage labels. The combined bottom
        // label appears only when both counts are present.
        if (book.isTransport) {
            requireView().findViewById<View>(R.id.tv_psg_name).hide()
            requireView().findViewById<View>(R.id.tv_pax_number).hide()
            requireView().findViewById<View>(R.id.tv_pax_luggage).hide()

            if (book.paxNumber != null && book.luggageNumber != null) {
                requireView().findViewById<TextView>(R.id.tv_pax_luggage_bottom).show()
                requireView().findViewById<TextView>(R.id.tv_pax_luggage_bottom).text =
                    getString(
                        R.string.pax_luggage_number,
                        book.paxNumber?.toString(),
                        book.luggageNumber?.toString(),
                    )
            }
        }

        // A null or empty passenger name shows the no-name text.
        val name =
            if (book.psgName.isNullOrEmpty())
                getString(R.string.no_name)
            else
                book.psgName
        requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = name

        if (book.paxNumber == null) {
            requireView().findViewById<View>(R.id.tv_pax_number).hide()
        } else {
            requireView().findViewById<TextView>(R.id.tv_pax_number).text =
                book.paxNumber.toString()
        }

        if (book.luggageNumber == null) {
            requireView().findViewById<View>(R.id.tv_pax_luggage).hide()
        } else {
            requireView().findViewById<TextView>(R.id.tv_pax_luggage).text =
                book.luggageNumber.toString()
        }

        // If a super-helper booking has no instructions, the note view is left as it was, not
        // hidden.
        if (book.superHelper) {
            // show instructions
            val instructions = book.instructions

            if (instructions != null) {
                requireView().findViewById<TextView>(R.id.tvNoteNew).show()
                requireView().findViewById<TextView>(R.id.tvNoteNew).hint =
                    getString(R.string.items_to_get)
                requireView().findViewById<TextView>(R.id.tvNoteNew).text =
                    instructions.content
                requireView().findViewById<TextView>(R.id.tvNoteNew)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_detail,
                        0
                    )
                requireView().findViewById<TextView>(R.id.tvNoteNew).onClick {
                    startActivity(
                        NoteActivity.createIntent(
                            requireActivity(),
                            instructions
                        )
                    )
                }
            }
        } else {
            // show note
            if (
                !book.note.isNullOrEmpty() &&
                !book.isFoodOrMart
            ) {
                requireView().findViewById<TextView>(R.id.tvNoteNew).text = book.note
                requireView().findViewById<TextView>(R.id.tvNoteNew).show()

                requireView().findViewById<TextView>(R.id.tvNoteNew).onTextClick {
                    activity?.let {
                        it.showDialog(
                            R.string.note,
                            book.note!!,
                        )
                    }
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvNoteNew).hide()
            }
        }

        // on top
        val hasCompleted = viewModel!!.hasCompletedBook(book.vehicleType)

        // Delivery, intercity, and bookings without a location use fare, with 0.0 when it is null.
        val totalFare = if (book.isDelivery) {
            book.fare ?: 0.0
        } else if (book.isIntercity) {
            book.fare ?: 0.0
        } else if (hasLocation) {
            book.totalWithoutPromo
        } else {
            book.fare ?: 0.0
        }

        val typeRate = book.typeRate
        // False only when the total is 0.0, there is no destination, and typeRate is 0.
        val showFare =
            totalFare != 0.0 || book.destination != null || typeRate == null || typeRate != 0

        val founderFund = book.isFounderFund

        if (book.promoValue.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_promo_on_top).hide()
        } else {
            requireView().findViewById<TextView>(R.id.tv_promo_on_top).show()

            // The founder-fund badge is shown only when there is also a promo value.
            if (founderFund) {
                requireView().findViewById<View>(R.id.imvDetailFounderFund).show()
                requireView().findViewById<TextView>(R.id.tv_promo_on_top)
                    .setText(getString(R.string.founder_fund))

                // If founder visible, click to view info
                requireView().findViewById<View>(R.id.imvDetailFounderFund).onClick {
                    // The founder info link opens only when the note text is non-empty.
                    if (!getNoteText().isNullOrEmpty()) {
                        val uri = Uri.parse("com.example.app.founder:")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
            }
        }

        // Has promo, founder
        if (founderFund) {
            // Founder-fund bookings always show the plain fare, whether or not a promo is set.
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).text =
                CurrencyFormatter.format(book.currencyISO, book.fare ?: 0.0)
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).show()
        } else if ((hasCompleted && showFare) || book.isIntercity) {
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).text =
                CurrencyFormatter.format(book.currencyISO, totalFare ?: 0.0)
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).show()
        } else {
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).hide()
        }

        // Throws if fleetId or vehicleType is null. A missing corporateId is sent as an empty
        // string. The observer stops with the view's lifecycle.
        viewModel?.loadVehicleInfo(
            book.fleetId!!,
            book.vehicleType!!,
            book.corporateId ?: ""
        )?.observe(viewLifecycleOwner, ExtraDestinationObserver(book, this))

        observeBookingList()

        // The cash-on-pickup tag is only ever shown here, never hidden.
        if (book.deliveryInfo?.cashOnPickUp == true) {
            requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).show()
            requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).text =
                requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).context.getString(R.string.cop)
            requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).background =
                requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).context.getDrawableCompat(
                    R.drawable.bg_tag_cop
                )
        }

        // Food or mart hides the items-to-get views and shop-for-you shows them. Otherwise their
        // visibility is left unchanged.
        if (book.isFoodOrMart) {
            requireView().findViewById<View>(R.id.vItemToGet).hide()
            requireView().findViewById<View>(R.id.tvItemToGet).hide()
        } else if (book.deliveryInfo?.isShopForYou == true) {
            requireView().findViewById<View>(R.id.vItemToGet).show()
            requireView().findViewById<View>(R.id.tvItemToGet).show()
        }

        if (flagActive) {
            requestCurrentLocation()
        }

        // hide voice + video for airline booking
        if (!viewModel!!.isSoundOn && !book.isShowVoip(viewModel!!.isBusy) || book.isAirline) {
            requireView().findViewById<View>(R.id.btn_call).hide()
        }

        bindBooking(book)

        // Exactly one of the two arrived buttons is visible, chosen by whether payment is enabled.
        if (viewModel!!.isPaymentEnabled) {
            requireView().findViewById<View>(R.id.btn_arrived2).hide()
            requireView().findViewById<View>(R.id.btn_arrived).show()
        } else {
            requireView().findViewById<View>(R.id.btn_arrived2).show()
            requireView().findViewById<View>(R.id.btn_arrived).hide()
        }
    }

    companion object {
        /**
         * The argument keys must match the ones read back. tripId and recipient may be null.
         */
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?,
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
}
