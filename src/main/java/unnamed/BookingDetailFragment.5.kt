package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.fragment_booking_detail.*
import java.util.ArrayList
import java.util.Calendar

class BookingDetailFragment : BaseFragment<BooksViewModel>() {

    companion object {
        /**
         * bookId, tripId, position and recipient travel in the arguments Bundle. tripId and
         * recipient may be null, and recipient must be Serializable.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryInfo.Recipient?): BookingDetailFragment {
            val detailFragment = BookingDetailFragment()
            val b = Bundle()
            b.putString("bookId", bookId)
            b.putString("tripId", tripId)
            b.putInt("position", position)
            b.putSerializable("recipient", recipient)
            detailFragment.arguments = b
            return detailFragment
        }
    }

    lateinit var bookId2: String
    /**
     * -1 means no position has been set.
     */
    var position = -1
    var recipient: DeliveryInfo.Recipient? = null
    var idList: ArrayList<String>? = null
    var uri: Uri? = null
    var hasLocation = false
    var countDownTimer: CountDownTimer? = null

    /**
     * Fills every detail view from bl. Needs the view to exist, viewModel set and bl.pickup
     * non-null. bl.pickup is dereferenced for all bookings, and for its timezone when a pickup
     * time is set.
     */
    fun bindBooking(bl: Book) {
        tvBookId.text =
            String.format("#%s", bookId2)

        //set Pick up time
        val now = Calendar.getInstance()
        // A missing or empty pickup time means an immediate booking, shown as "now".
        if (bl.pickUpTime.isNullOrEmpty()) {
            tvTime.text = getString(R.string.now)
        } else {
            val pickup = Calendar.getInstance()
            // The pickup is placed in the device's default Calendar for the day comparison, while
            // the displayed text is formatted in the pickup's own timezone.
            pickup.timeInMillis = DateUtils.parseDate(bl.pickUpTime!!).time
            val text = DateUtils.formatDateTime(
                bl.pickUpTime!!,
                bl.pickup!!.timezone,
                viewModel!!.is24Format
            )
            val today = now.get(Calendar.DATE)
            // The lenient Calendar rolls over when the day passes the month end. On Jan 31, 31 + 1
            // becomes Feb 1, so tomorrow is 1 and the month moves on. From here on, now holds
            // tomorrow, not the current moment.
            now.set(Calendar.DATE, today + 1)
            val tomorrow = now.get(Calendar.DATE)
            tvTime.text = when {
                // Only the day-of-month field is compared in this branch; month and year are not
                // checked.
                today == pickup.get(Calendar.DATE) -> {
                    getString(R.string.pick_up_today, text)
                }
                // The month comes from now, which is already tomorrow. This lets a Feb 1 pickup
                // read as tomorrow on Jan 31 but not on Mar 31.
                tomorrow == pickup.get(Calendar.DATE) && now.get(Calendar.MONTH) == pickup.get(Calendar.MONTH) -> {
                    getString(R.string.pick_up_tomorrow, text)
                }
                else -> {
                    text
                }
            }
        }

        //set vehicle type
        tv_vehicle_type.text = bl.vehicleType

        //set passenger name
        tvPaxName.text =
            if (bl.psgName.isNullOrEmpty()) getString(R.string.no_name) else bl.psgName

        if(bl.rank == 1) {
            tvPaxName.compoundDrawablePadding = 8
            tvPaxName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                context?.let { contextSafe ->
                    ViewUtils.getDrawable(contextSafe, R.drawable.ic_my_trips_vip)
                },
                null
            )
        }
        if (bl.pricingType == 1) {
            imgAffiliateRide.show()
        } else {
            imgAffiliateRide.hide()
        }
        if (bl.isDispatchRideSharing) {
            imgSharingRate.show()
        } else {
            imgSharingRate.hide()
        }
        //set flight info
        val flightInfo = if (bl.hasFlightInfo()) bl.airlineAndFlight else null
        // 0 marks no pickup style, and the flight line then relies on the flight info alone.
        val strId = when (bl.type?.toInt()) {
            1 -> R.string.meet_greet
            0 -> R.string.on_curb
            else -> 0
        }
        if(strId != 0) {
            if (flightInfo.isNullOrEmpty()) tv_flight_info.text =
                getString(strId)
            else tv_flight_info.text = String.format(
                "%s - %s",
                getString(strId), flightInfo
            )
        } else {
            // With neither a style nor flight info the row is hidden; the flight icon and click
            // are still set below.
            if(flightInfo.isNullOrEmpty()) {
                tv_flight_info.hide()
            } else {
                tv_flight_info.text = flightInfo
            }
        }
        // The detail chevron appears only when the booking has an ident.
        val suffix = if(bl.ident.isNullOrEmpty() || context == null) {
            null
        } else {
            context?.let { contextSafe ->
                ViewUtils.getDrawable(contextSafe, R.drawable.ic_detail)
            }
        }
        tv_flight_info.setCompoundDrawablesRelativeWithIntrinsicBounds(
            context?.let { contextSafe ->
                ViewUtils.getDrawable(contextSafe, R.drawable.ic_flight_info)
            }, null, suffix, null)
        tv_flight_info.setOnWrapClick {
            //show flight status
            FlightStatusDialog.Factory().showDialog(bl, childFragmentManager)
        }

        //set type rate
        tv_type_rate.text = when (bl.typeRate?.toInt()) {
            2 -> bl.packageRateName
            3 -> getString(R.string.round_trip)
            else -> when (bl.typeMode) {
                1 -> getString(R.string.from_airport)
                2 -> getString(R.string.to_airport)
                else -> {
                    // The row is hidden and an empty string keeps the when expression a String.
                    tv_type_rate.hide()
                    ""
                }
            }
        }

        //set note
        if (bl.superHelper) {
            val instructions = bl.instructions
            instructions?.let {
                tvNote.show()
                tvNote.hint =
                    getString(R.string.items_to_get)
                tvNote.text = instructions.content
                tvNote.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_note,
                    0, R.drawable.ic_detail, 0
                )
                tvNote.setOnWrapClick {
                    startActivity(
                        NoteActivity.navigator.createIntent(
                            requireActivity(),
                            instructions
                        )
                    )
                }
            }
        } else {
            if (bl.note.isNullOrEmpty()) {
                tvNote.hide()
            } else {
                tvNote.text = bl.note
                tvNote.show()

                //show note as dialog
                tvNote.setIconClick(R.drawable.ic_note) {
                    activity?.showAlert(
                        R.string.note,
                        bl.note!!
                    )
                }
            }
        }

        //set passenger - luggage
        if (bl.paxNumber == null && bl.luggageNumber == null) {
            // The shared row goes only when both counts are missing; otherwise each count hides on
            // its own.
            viewPersonLuggage.hide()
        }
        if (bl.paxNumber == null) {
            tvPerson.hide()
        } else {
            tvPerson.text = bl.paxNumber.toString()
        }
        if (bl.luggageNumber == null) {
            tvLuggage.hide()
        } else {
            tvLuggage.text = bl.luggageNumber.toString()
        }

        //set pick up
        val pickupInfo = bl.pickup!!
        val countdownSeconds = viewModel!!.countdownSeconds
        // When structured address details exist, the address is split into two lines using
        // countdownSeconds; otherwise the raw address fills one line.
        pickupInfo.addressDetails?.let {
            val firstLine = pickupInfo.shortAddress(countdownSeconds)
            tvPickup.text = firstLine
            val secondLine = pickupInfo.subAddress(countdownSeconds)
            tvPickupSub.text = secondLine
        } ?: run {
            tvPickupSub.hide()
            tvPickup.text = pickupInfo.address
        }
        if (bl.isIntercity) {
            imvPick.background = activity?.let { contextSafe ->
                ViewUtils.getDrawable(contextSafe, R.drawable.circle_pickup)
            }
            // Orders are zero-based and shown one-based: order 0 shows "1". Intercity bookings
            // must carry pickUpOrder and dropOffOrder, or this throws.
            imvPick.text =
                (bl.pickUpOrder!! + 1).toString()

            imvDes.background = activity?.let { contextSafe ->
                ViewUtils.getDrawable(contextSafe, R.drawable.circle_destination)
            }
            imvDes.text = (bl.dropOffOrder!! + 1).toString()
        }

        //set drop off
        bl.destination?.let { dropOffInfo ->
            if (dropOffInfo.address.isNullOrEmpty()) {
                //no drop off address
            } else {
                //show drop off info
                tvDestinationInfo.show()
                dropOffInfo.addressDetails?.let {
                    val firstLine = dropOffInfo.shortAddress(countdownSeconds)
                    tvDestinationInfo.text = firstLine
                    val secondLine = dropOffInfo.subAddress(countdownSeconds)
                    if (secondLine.isNullOrEmpty()) {
                        //no second line
                    } else {
                        tvDestinationSub.show()
                        tvDestinationSub.text = secondLine
                    }
                } ?: run {
                    tvDestinationSub.hide()
                    tvDestinationInfo.text = dropOffInfo.address
                }

                //set extra destination
                bl.extraDestination?.let { extraDestinationList ->
                    if (extraDestinationList.isNotEmpty()) {
                        //show extra des info
                        tvExDestinationInfo.show()
                        imvExDes.show()
                        val extraDestinationInfo = extraDestinationList[0]
                        extraDestinationInfo.addressDetails?.let {
                            val firstLine = extraDestinationInfo.shortAddress(
                                countdownSeconds
                            )
                            tvExDestinationInfo.text = firstLine
                            val secondLine = extraDestinationInfo.subAddress(
                                countdownSeconds
                            )
                            tvExDestinationSub.text = secondLine
                        } ?: run {
                            tvExDestinationSub.hide()
                            tvExDestinationInfo.text = extraDestinationInfo.address
                        }
                        // An extra destination takes slot 2, so the destination marker is forced
                        // to "2", replacing any intercity drop-off number set earlier.
                        imvDes.background = activity?.let { contextSafe ->
                            ViewUtils.getDrawable(
                                contextSafe,
                                R.drawable.circle_destination
                            )
                        }
                        //set icon as 2
                        imvDes.text = "2"
                    }
                }
            }
        }

        //set fee
        val totalFee: Double? = when {
            bl.isDelivery -> bl.fare ?: .0
            bl.isIntercity -> bl.fare ?: .0
            hasLocation -> bl.totalWithoutPromo
            else -> bl.fare ?: .0
        }
        val isFounderFund = bl.isFounderFund
        val isAssigned = viewModel!!.hasCompletedBook(bl.vehicleType)
        val hideEta = bl.isHideEta
        // Founder fund is checked first and always shows the raw fare, ignoring assignment and the
        // ETA flag.
        when {
            isFounderFund -> {
                //show founder fund
                tvFare.text =
                    CurrencyFormatter.format(bl.currencyISO, bl.fare ?: .0)
                tvFare.show()
            }
            (isAssigned && !hideEta) || bl.isIntercity -> {
                tvFare.text =
                    CurrencyFormatter.format(bl.currencyISO, totalFee ?: .0)
                tvFare.show()
            }
            else -> {
                tvFare.hide()
            }
        }

        //set payment method
        when (bl.status) {
            // For statuses 0, 3 and 17 the payment tag is hidden while offline; every other status
            // always shows it.
            0, 3, 17 -> {
                if (viewModel!!.isOffline) {
                    tvPaymentMethod.hide()
                } else {
                    updatePaymentTag(bl)
                }
            }
            else -> {
                updatePaymentTag(bl)
            }
        }

        //set promocode
        if (bl.promoValue.isNullOrEmpty()) {
            tvPromo.hide()
        } else {
            tvPromo.show()
            if (isFounderFund) {
                tvPromo.text =
                    getString(R.string.founder_fund)
            }
        }

        //check show payment info
        if (tvFare.visibility == View.GONE && tvPaymentMethod.visibility == View.GONE && tvPromo.visibility == View.GONE) {
            viewPaymentInfo.hide()
        }

        //get passenger avatar
        if (!bl.psgAvatar.isNullOrEmpty()) {
            // The load target is driverPhone joined directly to psgAvatar.
            st.w(activity)
                .t(viewModel!!.driverPhone + bl.psgAvatar)
                .O()
                .n(object : w00<Bitmap>() {
                    override fun b(
                        resource: Bitmap?,
                        glideAnimation: l00<in Bitmap>?
                    ) {
                        if (resource == null) return
                        // The bitmap arrives asynchronously and the view may be gone by then, so a
                        // null synthetic view ends the callback.
                        val updateIcon = imvAvatar ?: return
                        updateIcon.setImageBitmap(resource)
                    }
                })
        }

        //update delivery info - tvFare = fareTotal
        bl.deliveryInfo?.let { delivery ->
            ll_info_personal.show()
            if (bl.isFoodOrMart) {
                //food or mart
                delivery.merchants?.let { merchant ->
                    if (merchant.firstOrNull() != null) {
                        hideViewOrder()
                        val amount = bl.etaFare?.itemValue ?: .0
                        tvOrderItem.text =
                            getString(
                                R.string.order_items,
                                delivery.itemsCount.toString()
                            )

                        tvViewOrder.setOnWrapClick {
                            startActivity(
                                PackageInfoActivity.createIntent(
                                    requireContext(),
                                    bl,
                                    0,
                                    merchant = true
                                )
                            )
                        }

                        //for item value
                        viewItemValue.show()
                        // A null isPreferred counts as not preferred, so the item value is shown
                        // as payable.
                        val isPreferred = merchant.firstOrNull()?.isPreferred
                        if (isPreferred != true) {
                            tvItemValue.text =
                                CurrencyFormatter.format(bl.currencyISO, amount)
                            tvItemValueTitle.text =
                                getString(R.string.need_to_pay)
                        } else {
                            // A preferred merchant is still payable by the driver when the booking
                            // is paid offline.
                            if (bl.isOfflinePayment) {
                                tvItemValue.text =
                                    CurrencyFormatter.format(bl.currencyISO, amount)
                                tvItemValueTitle.text =
                                    getString(R.string.need_to_pay)
                            } else {
                                tvItemValue.hide()
                                tvItemValueTitle.text =
                                    getString(R.string.no_need_to_pay)
                            }
                        }
                        tvItemValue.setTextColor(Color.parseColor("#CAEDC9"))
                        imvDetailItemValue.hide()
                    }
                }
            } else {
                hideOrderViews()
                //for cod/cop
                if (delivery.cashOnDelivery) {
                    //COD
                    viewItemValue.show()
                    tvItemValue.text = delivery.totalAmountCOD
                    tvItemValue.setTextColor(Color.parseColor("#CAEDC9"))
                    tvDeliveryType.show()
                    tvDeliveryType.text =
                        tvDeliveryType.context.getString(R.string.cod)
                    tvDeliveryType.background = ViewUtils.getDrawable(
                        tvDeliveryType.context,
                        R.drawable.bg_tag_cod
                    )
                    val recipient = delivery.recipients?.firstOrNull()
                    val menuId = recipient?.menuData?.menuId
                    observeItemValue(menuId, bl.currencyISO)
                }
                // COD and COP are checked independently. If both are set, COP wins the amount,
                // colour, tag and item value observer because it runs second.
                if (delivery.cashOnPickUp) {
                    //COP
                    viewItemValue.show()
                    tvItemValue.text = delivery.totalAmountCOP
                    tvItemValue.setTextColor(Color.parseColor("#5AC8FA"))
                    tvDeliveryType.show()
                    tvDeliveryType.text =
                        tvDeliveryType.context.getString(R.string.cop)
                    tvDeliveryType.background = ViewUtils.getDrawable(
                        tvDeliveryType.context,
                        R.drawable.bg_tag_cop
                    )
                    val merchant = delivery.merchants?.firstOrNull()
                    val menuId = merchant?.menuData?.menuId
                    observeItemValue(menuId, bl.currencyISO)
                }
            }

            //hide passenger info in case of the booking has delivery
            viewPaxInfo.hide()
            // recipient here is the fragment field from the arguments, not the COD local above,
            // which is scoped to its block. Statuses 3 and 17 show the whole fare; others show the
            // part for that recipient's order.
            var receipt: String? =
                if (bl.status == 3 || bl.status == 17) {
                    formatTotalFare(bl)
                } else {
                    formatRecipientFare(bl, recipient?.order)
                }
            // A null result leaves tvFare as the fee logic above set it.
            if (receipt != null) {
                tvFare.show()
                tvFare.text = receipt
            }
        } ?: run {
            hideOrderViews()
        }
        // This runs after the delivery block, so gross earning hides the fare even when a receipt
        // was just shown.
        if (bl.isShowGrossEarning()) {
            tvFare.hide()
        }

        //update chauffeur stops
        if (bl.isChauffeur) {
            // Clearing first keeps rebinding from stacking duplicate stop rows.
            ll_location.removeAllViews()
            cst_location.hide()
            val locationItems = bl.listLocationItems(true)
            LocationItemViews.addLocations(
                locationItems,
                ll_location,
                false,
                countdownSeconds
            ) {
                startActivity(BookLocationActivity.createIntent(requireContext(), bl))
            }
        }
    }

}
