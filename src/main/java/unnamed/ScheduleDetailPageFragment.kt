/*
 * Fills one page of the schedule detail with a title and an address chosen by the position
 * argument. Both are read from the ScheduleDetailViewModel of the hosting AppActivity2. When
 * showCall is set, the page observes the view model's contactInfo and shows the contact's phone as
 * a tappable number that opens the dialer.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.AppActivity2

/**
 * One page of the intercity trip detail: position 0 shows the pick-up side, 1 the drop-off side.
 * With showCall, the page offers a call to the trip's contact.
 */
class ScheduleDetailPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.schedule_detail_page_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle reads as position 0 with showCall false, so the page shows
        // the pick-up side with no call button.
        val args = arguments ?: Bundle()
        val position = args.getInt("position")
        val showCall = args.getBoolean("showCall")
        // If the host is not an AppActivity2 holding a ScheduleDetailViewModel, the page keeps its
        // layout's default texts.
        val model = (activity as? AppActivity2<*>)?.viewModel as? ScheduleDetailViewModel ?: return
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvAddress = view.findViewById<TextView>(R.id.tvAddress)
        val tvCall = view.findViewById<TextView>(R.id.tvCall)
        tvTitle.setText(if (position == 0) R.string.pick_up else R.string.drop_off)
        tvAddress.text = if (position == 0) model.getPickupAddress() else model.getDropoffAddress()
        // The call button stays hidden until contactInfo brings a non-empty phone, and a later
        // empty or null contact hides it again.
        tvCall.visibility = View.GONE
        if (!showCall) return
        model.contactInfo.observe(viewLifecycleOwner) { contact ->
            val phone = contact?.phone
            if (phone.isNullOrEmpty()) {
                tvCall.visibility = View.GONE
                return@observe
            }
            tvCall.visibility = View.VISIBLE
            tvCall.text = phone
            tvCall.setOnClickListener {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            }
        }
    }
}
