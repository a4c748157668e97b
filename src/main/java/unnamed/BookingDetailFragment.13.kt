package unnamed

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.location.LocationActivity
import com.mivitra.coastcabdriver.R

class BookingDetailFragment : BaseFragment<BooksViewModel>() {

    companion object {

        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?
        ): BookingDetailFragment =
            BookingDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("tripId", tripId)
                    putInt("position", position)
                    putSerializable("recipient", recipient)
                }
            }
    }

    private var stringItems: ArrayList<String>? = null
    private var fileUri: Uri? = null
    private var vehicle: String? = null
    private var hasLocation = false
    private var currentLocation: Location? = null
    private var lastDistance = 0.0
    private var locationManager: RxLocationManager? = null
    private var eventSource: xs1<Any>? = null
    private var elapsedMillis = 0L
    private var psgPhone: String? = null
    private var isProcessing = false
    private lateinit var bookId: String
    private var tripId: String? = null
    private var recipient: DeliveryInfo.Recipient? = null
    private var bookStatus: String? = ""
    private var position = -1
    private var selectedIndex = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On recreation the saved state takes precedence over the arguments. It must hold
        // "bookId", or the !! throws. psgPhone is read only on this path.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("bookId")!!
            tripId = savedInstanceState.getString("tripId")
            psgPhone = savedInstanceState.getString("psgPhone")
            position = savedInstanceState.getInt("position")
            recipient = savedInstanceState.getSerializable("recipient") as DeliveryInfo.Recipient?
        } else {
            // The arguments bundle must carry "bookId", which newInstance always puts. position
            // falls back to 0 when there are no arguments.
            bookId = arguments?.getString("bookId")!!
            tripId = arguments?.getString("tripId")
            position = arguments?.getInt("position") ?: 0
            recipient = arguments?.getSerializable("recipient") as DeliveryInfo.Recipient?
        }

        hasLocation = getQBook()!!.isLocationEnabled()
        bookStatus = getQBook()?.getDriverName()
        // Driver currency replaces the driver name only when the name is an empty string. A null
        // name stays null.
        if (bookStatus != null && bookStatus!!.isEmpty())
            bookStatus = getQBook()?.getDriverCurrency()

        elapsedMillis = getQBook()!!.getBookStartTime(bookId)
        vehicle = getQBook()!!.getDriverVehicle()

        val viewModel = getQBook()!!

        viewModel.messageResIdEvent.observe(viewLifecycleOwner) {
            activity?.show(it)
        }

        viewModel.deliveryEvent.observe(viewLifecycleOwner) { (deliveryBookId, recipientOrder) ->
            if (bookId == deliveryBookId && recipientOrder == recipient?.order) {
                showEmptyState()
            }
        }

        // A null list clears the items and hides the list. A later non-null list refills it
        // without making it visible again.
        viewModel.contacts.observe(viewLifecycleOwner) {
            if (it != null) {
                itemList.clear()
                itemList.addAll(it)
            } else {
                itemList.clear()
                recyclerView?.gone()
            }
        }

        val behavior = BottomSheetBehavior.from(cst_slide)
        ctlAdditionInfo.click {
            // A hideable sheet always expands. Otherwise the sheet expands from collapsed and
            // collapses from any other state.
            behavior.state = if (behavior.isHideable || behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                BottomSheetBehavior.STATE_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        vItemToGet.click {
            behavior.state = if (behavior.isHideable || behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                BottomSheetBehavior.STATE_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        tvItemToGet.click {
            behavior.state = if (behavior.isHideable || behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                BottomSheetBehavior.STATE_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        btn_call.click {
            val bookInfo = getBookingInfo() ?: return@click

            // The call dialog gets the food flag only when the booking is food or mart and its
            // status is 18.
            val isCallFood = bookInfo.isFoodOrMart() && bookInfo.status == 18
            showCallThirdPartyDialog(isCallFood)
        }

        btn_message.click {
            showMessageDialog()
        }

        btn_order.click {
            val bookInfo = getBookingInfo() ?: return@click

            startActivity(
                PackageInfoActivity.createIntent(
                    requireContext(),
                    bookInfo,
                    0,
                    true
                )
            )
        }

        btn_arrived2.click {
            onArrivedClicked()
        }

        btn_arrived.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
            override fun onSlideComplete(view: SlideToActView) {
                onArrivedClicked()
                btn_arrived.s()
            }
        }

        btn_location.click {
            onLocationButtonClicked()
        }

        btn_cancel.click {
            cancelTrip()
        }

        imv_no_show.click {
            showNoShowDialog()
        }

        imv_navigation.click {
            showNavigationDialog()
        }

        btn_arriving.click {
            showArrivingDialog()
        }

        cst_sos.click {
            onSosClicked()
        }

        tv_sos.click {
            onSosClicked()
        }

        imv_sos.click {
            onSosClicked()
        }

        // 1331: request code for picking a destination
        tvDestination.click {
            val address = tvDestination.text.toString()
            startActivityForResult(LocationActivity.newIntent(requireContext(), address), 1331)
        }

        // This uses the same 1331 request code as tapping the destination text, so both results
        // arrive the same way.
        imvEditDestination.click {
            val address = tvDestination.text.toString()
            startActivityForResult(LocationActivity.newIntent(requireContext(), address), 1331)
        }

        // This keeps the sheet drawn above its sibling views.
        cst_slide.bringToFront()

        observeViewModel()

        setRefreshCallback { updateView() }

        // When the host activity's intent has isFCM set, only a status check runs. The tooltip,
        // rendering and document-button setup are skipped on this path.
        if (requireActivity().intent.getBooleanExtra("isFCM", false)) {
            getQBook()!!.checkBookStatus(bookId, isShowLoading = true)
        } else {
            // Without a current booking, setup ends here, and the document buttons keep their
            // layout visibility.
            val book = getCurrentBooking() ?: return

            // The tooltip needs both the booking's flag and cash to be enabled.
            if (book.showToolTip() && getQBook()!!.isCashEnabled()) {
                vv1.j(requireContext()).apply {
                    B(imvUp)
                    I(getString(R.string.show_more))
                    F(R.layout.tooltip)
                    G(48)
                    D(Color.parseColor("#5891D8"))
                    C(true)
                    H(0f)
                    J(true)
                    E().P()
                }
            }

            renderBooking(book)

            // Both document buttons open DocumentsActivity and are shown only under auto-assign.
            if (getQBook()!!.isAutoAssign()) {
                btn_document.visible()
                btn_st_document.visible()

                btn_document.click {
                    startActivity(Intent(context, DocumentsActivity::class.java))
                }

                btn_st_document.click {
                    startActivity(Intent(context, DocumentsActivity::class.java))
                }
            } else {
                btn_document.gone()
                btn_st_document.gone()
            }
        }
    }

}
