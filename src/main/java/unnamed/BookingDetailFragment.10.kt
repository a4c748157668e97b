package unnamed

import android.os.CountDownTimer
import android.view.View
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView

class BookingDetailFragment : BaseFragment<BooksViewModel>() {

    private var destinationClickable = false
    private var recipient: DeliveryInfo.Recipient? = null
    private var position = -1
    private var isEnabled = true
    private var countDownTimer: CountDownTimer? = null
    private var callback: PendingTask<Any>? = null
    private var hasLocation = false
    private var phone: String? = null

    /**
     * This must be assigned before renderBooking runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bookId: String

    /**
     * The order matters. The pickup text is written first and may be overwritten by the delivery
     * block. Status-driven visibility comes next. The recipient, gross-earning, canceled,
     * chauffeur and shuttle steps run last, so they win over earlier show or hide calls.
     */
    private fun renderBooking(booking: Book) {
        bindBook(booking)
        requireView().findViewById<TextView>(R.id.tv_book_id).text = bookId

        // Both !! calls throw if the view model or the booking pickup is missing, before any view
        // is touched.
        val addressFormat = getViewModel()!!.addressFormat
        val pickupAddress = booking.pickup!!.shortAddress(addressFormat)
        requireView().findViewById<TextView>(R.id.tvPickUp).text = pickupAddress

        booking.destination?.let {
            showDestinationAddress(it)
            if (!destinationClickable) {
                hide(requireView().findViewById<View>(R.id.imvEditDestination))
                hide(requireView().findViewById<View>(R.id.imvEditExDestination))
            } else {
                show(requireView().findViewById<View>(R.id.imvEditDestination))
                show(requireView().findViewById<View>(R.id.imvEditExDestination))
            }
            show(requireView().findViewById<View>(R.id.tvDestination))

            // Only the first extra destination is shown. A null or empty list skips this step.
            booking.extraDestination?.takeIf { it.isNotEmpty() }?.get(0)?.let { exDes ->
                showExtraDestination(exDes)
            }
        }

        booking.deliveryInfo?.let {
            // Delivery bookings hide the destination line just shown above, because this block
            // runs after the destination block.
            hide(requireView().findViewById<View>(R.id.tvDestination))
            when (booking.status) {
                14 -> {
                    // Update contact phone number
                    val recipient =
                        it.recipients?.firstOrNull { item -> item.order == this.recipient?.order }
                    phone = recipient?.phone

                    val address = recipient?.address
                    // update name and address
                    show(requireView().findViewById<View>(R.id.tv_psg_name))
                    requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = recipient?.name
                    requireView().findViewById<TextView>(R.id.tvPickUp)
                        .text = address?.shortAddress(addressFormat)
                }
                15 -> {
                    // Update contact phone number
                    val merchant = it.merchants?.let { list -> ListUtils.first(list) }

                    val receiver = it.recipients?.let { list -> ListUtils.first(list) }
                    // Food or mart bookings call the first recipient, but the name and address
                    // shown below still come from the first merchant.
                    phone = if (booking.isFoodOrMart) {
                        receiver?.phone
                    } else merchant?.phone

                    val address = merchant?.address
                    // update name and address
                    show(requireView().findViewById<View>(R.id.tv_psg_name))
                    requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = merchant?.name
                    requireView().findViewById<TextView>(R.id.tvPickUp)
                        .text = address?.shortAddress(addressFormat)
                }
                3, 17 -> {
                    // Shop-for-you without cash on pickup takes the first merchant as the pickup
                    // contact. Every other case uses the delivery pickup.
                    val pickup = if (it.isShopForYou) {
                        if (it.cashOnPickUp) {
                            it.pickup
                        } else {
                            it.merchants?.let { it1 -> ListUtils.first(it1) }
                        }
                    } else {
                        it.pickup
                    }
                    // Update contact phone number
                    phone = pickup?.phone

                    val address = pickup?.address
                    // update name and address
                    show(requireView().findViewById<View>(R.id.tv_psg_name))
                    requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = pickup?.name
                    requireView().findViewById<TextView>(R.id.tvPickUp)
                        .text = address?.shortAddress(addressFormat)
                }
                18 -> {
                    // Update contact phone number
                    val merchant = it.merchants?.let { list -> ListUtils.first(list) }
                    phone = merchant?.phone

                    val address = merchant?.address
                    // update name and address
                    show(requireView().findViewById<View>(R.id.tv_psg_name))
                    requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = merchant?.name
                    requireView().findViewById<TextView>(R.id.tvPickUp)
                        .text = address?.shortAddress(addressFormat)
                }
            }
        }

        if (booking.isTransport) {
            requireView().findViewById<TextView>(R.id.tvPickUp)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_pick, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tvDestination)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tvExDestination)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des, 0, 0, 0)
            // update balance note
            updateBalanceNote(booking)
        }

        when (booking.status) {
            0, 3, 17 -> {
                // With no pickup time, the destination rows hide when the view model reports the
                // vehicle type as delivered. Otherwise they hide when it reports it as cancelled.
                // The show branch restores only llDestination, never llExDestination.
                val hideDestination = if (booking.pickUpTime.isNullOrEmpty()) {
                    getViewModel()!!.isBookDelivered(booking.vehicleType)
                } else {
                    getViewModel()!!.isBookCancelled(booking.vehicleType)
                }
                if (hideDestination) {
                    hide(requireView().findViewById<View>(R.id.llDestination))
                    hide(requireView().findViewById<View>(R.id.llExDestination))
                } else
                    show(requireView().findViewById<View>(R.id.llDestination))

                // update payment method on top
                if (getViewModel()!!.isAutoAccept)
                    hide(requireView().findViewById<View>(R.id.tvPaymentMethodOnTop))
                else
                    updatePaymentTagOnTop(booking)

                // show call button
                if (!booking.isTransport || (getViewModel()!!.isSoundOn || booking.isShowVoip(getViewModel()!!.isBusy || !booking.isAirline)))
                    show(requireView().findViewById<View>(R.id.btn_call))
                show(requireView().findViewById<View>(R.id.btn_message))

                updateHelpButton(false)

                // update button and status
                if (booking.status == 17) {
                    updateSosVisibility()
                    updateStatusLabel(R.string.pick_up)
                    hide(requireView().findViewById<View>(R.id.imv_no_show))
                    hide(requireView().findViewById<View>(R.id.imv_navigation))
                    if (!booking.isDelivery) {
                        // update noShow view
                        updateNoShowView(booking)
                    } else {
                        // show ordered for food or mart
                        if (booking.isFoodOrMart)
                            showOrderFood()

                        // This replaces the pick_up label set a few lines above for delivery
                        // bookings.
                        if (booking.deliveryInfo?.cashOnPickUp == true) updateStatusLabel(R.string.collect_cash)
                        else updateStatusLabel(R.string.collect_goods)

                        // hidden noShow button
                        hide(requireView().findViewById<View>(R.id.imv_no_show))
                        updateHelpButton(true, true)
                    }
                } else {
                    when {
                        booking.isArriving -> {
                            // update flag
                            val shiftStatus = getViewModel()!!.shiftInfo?.isActive
                            updateHelpButton(shiftStatus == true)
                            // show noShow button
                            showNoShowButton()
                        }
                        else -> {
                            if (!booking.isReservation || booking.isDispatchImmediate)
                                showFaceMaskWarning()

                            // update status
                            if (booking.isDelivery) {
                                updateStatusLabel(R.string.arrived_waiting)
                            } else {
                                // update status
                                updateStatusLabel(R.string.arrived)
                            }
                            hide(requireView().findViewById<View>(R.id.cst_sos))
                            show(requireView().findViewById<View>(R.id.tvPickUp))
                            show(requireView().findViewById<View>(R.id.imv_navigation))
                            if (booking.isIntercity) {
                                updateHelpButton(true)
                            }

                            // isEnabled is cleared before the guide is shown, so the guide appears
                            // at most once per fragment instance however often this renders.
                            if (booking.superHelper && isEnabled) {
                                isEnabled = false
                                showGuideHelper(booking.vehicleType ?: "")
                            }
                        }
                    }
                }

                // This intercity block runs after the status 0, 3 and 17 branches, so its pick_up
                // label, the hidden destination rows and the top tags override whatever those
                // branches set, including the arriving case.
                if (booking.isIntercity) {
                    updateSosVisibility()
                    updateStatusLabel(R.string.pick_up)
                    show(requireView().findViewById<View>(R.id.imv_navigation))
                    hide(requireView().findViewById<View>(R.id.llDestination))
                    hide(requireView().findViewById<View>(R.id.llExDestination))
                    hide(requireView().findViewById<View>(R.id.tv_eta_fare_on_top))
                    hide(requireView().findViewById<View>(R.id.tvPaymentMethodOnTop))
                    invisible(requireView().findViewById<View>(R.id.imvDetailFounderFund))
                    hide(requireView().findViewById<View>(R.id.tv_promo_on_top))
                    show(requireView().findViewById<View>(R.id.tvDropNumber))
                    // position is shown as stored, and it defaults to -1 until assigned.
                    requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text = position.toString()
                }
            }
            5, 6 -> {
                show(requireView().findViewById<View>(R.id.llDestination))
                openBookList(bookId)
                updateSosVisibility()
            }
            14 -> {
                updatePaymentTagOnTop(booking)
                show(requireView().findViewById<View>(R.id.imv_navigation))
                updateSosVisibility()
                // The drop number appears only with more than one recipient. A missing list counts
                // as zero.
                if ((booking.deliveryInfo?.recipients?.size ?: 0) > 1) {
                    show(requireView().findViewById<View>(R.id.tvDropNumber))
                    requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text = position.toString()
                }
                // A null or unmatched recipient gives a null status, so neither inner branch runs
                // and only the status 14 defaults above apply.
                when (booking.deliveryInfo?.recipients?.firstOrNull { item -> item.order == recipient?.order }?.statusInt) {
                    3 -> {
                        show(requireView().findViewById<View>(R.id.imv_navigation))
                        updateStatusLabel(R.string.arrived_waiting)
                        if (booking.isFoodOrMart) {
                            updateHelpButton(false, false)
                            hide(requireView().findViewById<View>(R.id.btn_order))
                            show(requireView().findViewById<View>(R.id.btn_message))
                            requireView().findViewById<TextView>(R.id.btn_call)
                                .text = getString(R.string.call_customer)
                        }
                    }
                    17 -> {
                        updateHelpButton(true, true)
                        updateStatusLabel(R.string.deliver, R.color.drop_off)
                        if (booking.isFoodOrMart) {
                            updateHelpButton(true, true)
                            hide(requireView().findViewById<View>(R.id.btn_order))
                            hide(requireView().findViewById<View>(R.id.btn_message))
                            requireView().findViewById<TextView>(R.id.btn_call)
                                .text = getString(R.string.call_customer)
                        }
                    }
                }

            }
            15 -> {
                // update payment method on top
                updatePaymentTagOnTop(booking)
                updateSosVisibility()
                updateStatusLabel(R.string.collect_goods)
                if (!booking.isReservation) {
                    if (booking.deliveryInfo?.cashOnPickUp == false) showFaceMaskWarning()
                }

                if (booking.isFoodOrMart) {
                    show(requireView().findViewById<View>(R.id.imv_navigation))
                    updateHelpButton(false, false)

                    showOrderFood()

                    requireView().findViewById<TextView>(R.id.btn_call)
                        .text = getString(R.string.call_customer)
                } else {
                    updateHelpButton(true, true)
                }

            }
            18 -> {
                updatePaymentTagOnTop(booking)
                updateSosVisibility()
                updateHelpButton(false, false)
                updateStatusLabel(R.string.arrived_waiting)
                requireView().findViewById<TextView>(R.id.btn_call)
                    .text = getString(R.string.call_merchant)
                hide(requireView().findViewById<View>(R.id.btn_message))
                show(requireView().findViewById<View>(R.id.btn_order))
                show(requireView().findViewById<View>(R.id.imv_navigation))
                if (!booking.isReservation) {
                    if (booking.deliveryInfo?.cashOnPickUp == false) showFaceMaskWarning()
                }
            }
            4 -> {
                hide(requireView().findViewById<View>(R.id.tvNoteNew))
                if (booking.paymentType == 1 && booking.isIntercity) { // show note for intercity booking with cash payment
                    show(requireView().findViewById<View>(R.id.tvNoteNew))
                    // A missing fare falls back to 0.0 so the cash note always formats a number.
                    val total = if (booking.isDelivery) (booking.fare ?: 0.0)
                    else if (booking.isIntercity) {
                        booking.fare ?: 0.0
                    }
                    else if (hasLocation) booking.totalWithoutPromo else booking.fare ?: 0.0
                    requireView().findViewById<TextView>(R.id.tvNoteNew).text = getString(
                        R.string.collect_cash_money,
                        CurrencyFormatter.format(booking.currencyISO, total ?: 0.0)
                    )
                }

                show(requireView().findViewById<View>(R.id.llDestination))
                updatePaymentTagOnTop(booking)
                updateSosVisibility()
                updateStatusLabel(R.string.drop_off, R.color.drop_off)
                hide(requireView().findViewById<View>(R.id.tvPickUp))

                // call and msg button if superHelper
                if (booking.superHelper) {
                    show(requireView().findViewById<View>(R.id.btn_call))
                    show(requireView().findViewById<View>(R.id.viewLine))
                    // ignoreCase is false, so only an exact "CC" hides the message button.
                    if ("CC".equals(booking.bookFrom, false)) {
                        hide(requireView().findViewById<View>(R.id.btn_message))
                    } else {
                        show(requireView().findViewById<View>(R.id.btn_message))
                    }
                } else {
                    hide(requireView().findViewById<View>(R.id.btn_call))
                    hide(requireView().findViewById<View>(R.id.viewLine))
                    hide(requireView().findViewById<View>(R.id.btn_message))
                }

                // update button and status
                hide(requireView().findViewById<View>(R.id.tv_time))
                show(requireView().findViewById<View>(R.id.tvDestination))
                hide(requireView().findViewById<View>(R.id.imv_no_show))
                show(requireView().findViewById<View>(R.id.imv_navigation))
                updateHelpButton(false)

                // The drop number is shown only for non-chauffeur bookings with at least one extra
                // destination. It is "1" until the first one is dropped.
                val exDestination = booking.extraDestination
                if (!booking.isChauffeur && exDestination != null && exDestination.isNotEmpty()) {
                    show(requireView().findViewById<View>(R.id.tvDropNumber))
                    // When the first extra destination is dropped, the label reads "2" and the
                    // pending callback runs again on every render while this holds.
                    if (exDestination[0].isDropped == true) {
                        requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text = "2"
                        hide(requireView().findViewById<View>(R.id.tvExDestination))
                        callback?.let {
                            it.execute()
                        }
                    } else {
                        requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text = "1"
                    }
                } else {
                    hide(requireView().findViewById<View>(R.id.tvDropNumber))
                }

                // Status 4 stops any running countdown. The reference is kept, so a later cancel
                // does no harm.
                countDownTimer?.let {
                    it.cancel()
                }
                // For intercity, position overrides the drop number set above, and pickup stays
                // hidden.
                if (booking.isIntercity) {
                    show(requireView().findViewById<View>(R.id.tvDropNumber))
                    requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text =
                        position.toString()
                    hide(requireView().findViewById<View>(R.id.tvPickUp))
                }
            }
        }

        if (booking.isShowCancel) {
            show(requireView().findViewById<View>(R.id.btn_cancel))
        } else {
            hide(requireView().findViewById<View>(R.id.btn_cancel))
        }

        // A set recipient replaces the generic sections with recipient-specific fare, COD tag,
        // note and delivery detail.
        if (recipient != null) {
            hide(requireView().findViewById<View>(R.id.cst_other))
            hide(requireView().findViewById<View>(R.id.viewAddressInfo))

            // Statuses 3 and 17 show the booking total. Other statuses show only this recipient's
            // share, found by order.
            val fare = when (booking.status) {
                3, 17 -> formatTotalFare(booking)
                else -> formatRecipientFare(booking, recipient?.order)
            }

            // A null fare leaves the top fare view as it was, not hidden.
            if (fare != null) {
                show(requireView().findViewById<View>(R.id.tv_eta_fare_on_top))
                requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).text = fare
            }
            if (recipient?.isCOD == true) {
                requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).apply {
                    show(this)
                    text = context.getString(R.string.cod)
                    background = loadDrawable(context, R.drawable.bg_tag_cod)
                }
            }
            showRecipientNote(booking, recipient)
            updateDeliveryDetail(booking)
        }

        // hide message button for these booking sources unless airline
        if (CollectionUtils.contains(
                arrayOf(
                    "CC",
                    "API",
                    "dmc",
                    "Kiosk",
                    "Web booking",
                    "mDispatcher"
                ),
                booking.bookFrom
            ) && !booking.isAirline
        ) hide(requireView().findViewById<View>(R.id.btn_message))

        // hide fare on top
        if (booking.isShowGrossEarning()) {
            // This runs after the recipient block, so the gross-earning rule hides the fare on top
            // even when that block has just shown it.
            hide(requireView().findViewById<View>(R.id.tv_eta_fare_on_top))
        }

        // The canceled state is applied near the end, so it sits on top of the status-specific
        // layout.
        if (booking.canceled == 1)
            showCanceled()

        if (booking.isCarHailing) {
            showStreetHailing(booking)
        }

        if (booking.isChauffeur) {
            booking.puPoints?.let { points ->
                val item = ListUtils.first(points)
                // A non-POB chauffeur booking whose first pickup point has status 17 loses
                // navigation and gets the no-show view. A null first point skips this.
                if (!booking.isChauffeurPOB && item?.statusInt == 17) {
                    hide(requireView().findViewById<View>(R.id.imv_navigation))
                    updateNoShowView(booking)
                }
            }
            renderLocationTop(booking)
        }

        if (booking.isShuttle) {
            showStreetHailingBook(booking)
        }
    }

}
