package unnamed

import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.ImageButton
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView
import java.util.concurrent.TimeUnit

class BookingDetailFragment : BaseFragment<BookingPresenter>() {
    var mapHelper: ow1? = null
    private var countDownTimer: CountDownTimer? = null
    private var elapsedMillis: Long = 0
    private var bookId2: String? = null
    private var arms: String? = null

    companion object {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryInfo.Recipient?): BookingDetailFragment {
            val bookingDetailFragment = BookingDetailFragment()
            val args = Bundle()
            args.putString("bookId", bookId)
            args.putString("tripId", tripId)
            args.putInt("position", position)
            args.putSerializable("recipient", recipient)
            bookingDetailFragment.arguments = args
            return bookingDetailFragment
        }
    }

    fun showMessage(message: String?) {
        // Nothing is shown when the fragment is detached; dismissing the message reloads the
        // booking info.
        activity?.let { act ->
            act.displayMessage(message) { this@BookingDetailFragment.getBookingInfo() }
        }
    }

    private fun startCountdown(c: Book) {
        val countdown = c.countdownDuration
        val milliseconds = countdown?.toLong() ?: (presenter!!.shiftInfo?.countdownDuration ?: 0L)
        // The previous timer is cancelled first so only one countdown ever updates the view.
        countDownTimer?.cancel()
        // countdownDuration is in minutes and resumes from elapsedMillis, e.g. 5 min with 120000
        // ms elapsed leaves 300000 - 120000 = 180000 ms.
        val totalMillis = milliseconds * 60000
        val countdownMillis = totalMillis - elapsedMillis
        countDownTimer = object : CountDownTimer(countdownMillis, 10L) {
            override fun onTick(millisUntilFinished: Long) {
                // Stores the elapsed time so a restarted countdown can continue where this one
                // stopped.
                setLastUpdateTime(totalMillis - millisUntilFinished)
                val time = DateUtils.formatDuration(millisUntilFinished)
                // An empty or null tripId means a run sheet, which shows the time in tv_time
                // instead of on the arriving button.
                val runSheet = c.tripId.isNullOrEmpty()
                if (runSheet) {
                    view?.findViewById<TextView?>(ViewIds.tv_time)?.setText(time)
                } else {
                    // The arriving button stays disabled until onFinish re-enables it.
                    view?.findViewById<TextView?>(ViewIds.btn_arriving)?.setEnabled(false)
                    view?.findViewById<TextView?>(ViewIds.btn_arriving)?.setText(time)
                    view?.findViewById<TextView?>(ViewIds.btn_arriving)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_no_show_2, 0, 0)
                }
            }

            override fun onFinish() {
                val isRunsheet = c.tripId.isNullOrEmpty()
                if (isRunsheet) {
                    view?.findViewById<TextView?>(ViewIds.tv_time)?.let { v -> v.hideView() }
                    view?.findViewById<ImageButton?>(ViewIds.imv_no_show)?.let { v -> v.showView() }
                } else {
                    view?.findViewById<TextView?>(ViewIds.btn_arriving)?.setEnabled(true)
                    notifyDataChanged()
                }
            }
        }.start()
    }

    private fun checkLocation(location: Location?) {
        val bl = currentBook() ?: return
        // A pickup point takes precedence; drop-off is only tried when no pickup point is
        // selected.
        val getLocation = bl.puPoints?.let { PointUtils.selectPickupPoint(it) }
        if (getLocation != null) {
            this.updateBookStatus(bl, location, getLocation, true)
            return
        }
        val dropOff = bl.doPoints?.let { PointUtils.selectDropOffPoint(it) }
        if (dropOff != null) {
            presenter!!.dropOffWithDefaults(bl, location, dropOff)
        }
    }

    private fun startDurationTimer(bl: Book) {
        val milliseconds = DateUtils.parseDate(bl.createdTime ?: "").time
        val now = System.currentTimeMillis()
        // Chronometer bases use elapsedRealtime, so the time since createdTime is subtracted; a
        // booking created 90 s ago shows 01:30.
        val current = SystemClock.elapsedRealtime() - (now - milliseconds)
        (view?.findViewById<View>(ViewIds.tv_st_duration) as Chronometer).setBase(current)
        (view?.findViewById<View>(ViewIds.tv_st_duration) as Chronometer).start()
    }

    private fun handleStatus(integer: Int?) {
        if (integer != null && integer == 3) {
            this.refreshBook()
        } else if (integer != null && integer == 4) {
            reloadBook2()
        } else if (integer != null && integer == 5) {
            this@BookingDetailFragment.reloadBook()
        } else if (integer != null && integer == 9) {
            this.refreshBookDetail()
        } else if (integer != null && integer == -2) {
            // Status -2 re-renders the current book and does nothing if there is none.
            val bl = currentBook() ?: return
            renderBooking(bl)
        } else {
            // A null or unlisted status opens the booking details.
            this.openBookDetails()
        }
    }

    private fun startPolling() {
        disposeLocationSubscription()
        mapHelper = dw1.n(300, 60000, TimeUnit.MILLISECONDS)
                .y(kz1.c())
                .v(ax1<Long> { this@BookingDetailFragment.refreshOrder() }, ax1<Throwable> { })
    }
}
