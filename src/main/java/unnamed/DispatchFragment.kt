package unnamed

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
import javax.inject.Inject
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One dispatched offer over the lock screen: where and what it pays, a countdown while it rings,
 * and Accept / Deny. An accepted offer opens the trip (or, for a reservation, confirms it); an
 * offer left unanswered until the countdown ends, or denied, closes the screen.
 */
class DispatchFragment @Inject constructor() : BaseFragment<MainViewModel>() {

    private var countDownTimer: CountDownTimer? = null
    private var book: Book? = null
    private var answered = false

    override fun getLayoutId(): Int = R.layout.dispatch_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bookId = activity?.intent?.getStringExtra("bookId")
        val offer = bookId?.let { viewModel?.getBookById(it) }
        if (offer == null) {
            activity?.finish()
            return
        }
        book = offer
        view.findViewById<TextView>(R.id.tvBookId).text = String.format("#%s", offer.bookId)
        view.findViewById<TextView>(R.id.tvPickUp).text = offer.pickup?.address
        val destination = offer.destination?.address
        view.findViewById<TextView>(R.id.tvDestination).apply {
            if (destination.isNullOrEmpty()) hide() else text = destination
        }
        view.findViewById<TextView>(R.id.tvFare).text = CurrencyFormatter.format(offer.currencyISO, offer.fare ?: 0.0)
        view.findViewById<Button>(R.id.btnAccept).setOnClickListener { accept(offer) }
        view.findViewById<Button>(R.id.btnDeny).setOnClickListener { deny(offer) }

        // The server hears that the offer reached the driver, with the driver's position.
        requestLocation { location ->
            if (isAdded) viewModel?.received(offer, offer.bookFrom, location, false)
        }
        startCountdown(offer)
        RingtonePrefs.soundNewDispatchRequest(requireContext(), null)
    }

    /** Counts down what is left of the offer's interval (30 s when the offer names none). */
    private fun startCountdown(offer: Book) {
        val interval = offer.offerInterval?.toLongOrNull() ?: 30000L
        val left = interval - (System.currentTimeMillis() - offer.receivedTime)
        val tvCountdown = requireView().findViewById<TextView>(R.id.tvCountdown)
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(left.coerceAtLeast(0L), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                tvCountdown.text = (millisUntilFinished / 1000L).toString()
            }

            override fun onFinish() {
                // Unanswered, or an accept still waiting for a location fix: the offer lapses.
                close()
            }
        }.start()
    }

    private fun accept(offer: Book) {
        if (answered) return
        answered = true
        RingtonePrefs.stopSound()
        viewModel?.showLoading()
        requestLocation { location ->
            val model = viewModel
            if (location == null || !isAdded || model == null) {
                model?.hideLoading()
                answered = false
                return@requestLocation
            }
            countDownTimer?.cancel()
            // The dispatched-offer accept, as the offers screen takes it; the trip starts on the stored booking.
            model.getBookingRoute(offer, location, null).observe(viewLifecycleOwner) { response ->
                model.hideLoading()
                onAcceptResult(offer, response)
            }
        }
    }

    private fun onAcceptResult(offer: Book, response: ApiResponse2?) {
        val activity = activity ?: return
        if (response?.returnCode == 200) {
            // A reservation is only confirmed; any other offer starts the trip at once.
            if (!offer.isReservation) {
                viewModel?.setBookStatus(offer.bookId!!, 3)
                activity.startActivity(BooksActivity.createIntent(activity, offer.bookId))
            } else {
                activity.showToast(R.string.accept_order_ok, true)
            }
            activity.finish()
        } else {
            activity.showMessage(getString(R.string.error_another_driver_accept, offer.bookId), false) {
                activity.finish()
            }
        }
    }

    /** Deny tells the server (socket deny), as the notification's Deny does, and closes the screen. */
    private fun deny(offer: Book) {
        val model = viewModel
        if (!answered && model != null) CoroutineScope(Dispatchers.IO).launch {
            runCatching { model.repository.remoteSource.deny(JSONObject().put("bookId", offer.bookId).put("dispatch", true)) }
        }
        close()
    }

    private fun close() {
        answered = true
        countDownTimer?.cancel()
        RingtonePrefs.stopSound()
        activity?.finish()
    }

    override fun onDestroyView() {
        countDownTimer?.cancel()
        RingtonePrefs.stopSound()
        super.onDestroyView()
    }
}
