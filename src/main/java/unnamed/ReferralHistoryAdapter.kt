/*
 * Fills rows of a referral history list, one per Referee, showing the referee's name and, when a
 * first booking date exists, that date formatted in the view model's time zone next to an "active"
 * label. Rows with no first booking hide both the date and the status label. Row views are
 * recycled through a ViewHolder stored in each view's tag, so each call to getView sets every
 * field of a reused row again.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivitra.coastcabdriver.R

class ReferralHistoryAdapter(mContext: Context, private val presenter: ReferralViewModel) : ArrayAdapter<Referee>(mContext, 0) {
    /**
     * Assigned in init; it must be an Activity because getView casts it to get a layout inflater.
     */
    private val context: Context

    inner class ViewHolder {
        var nameView: TextView? = null
        var dateView: TextView? = null
        var statusView: TextView? = null
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        var convertView = view
        val referee = getItem(position)!!
        // A row is inflated only when none is offered for reuse; a reused row already carries its
        // ViewHolder in its tag.
        viewHolder = if (convertView == null) {
            val holder = ViewHolder()
            // Throws ClassCastException if the adapter was built with a context that is not an
            // Activity.
            convertView = (context as Activity).getLayoutInflater().inflate(R.layout.referral_history_item, parent, false)!!
            holder.nameView = convertView.findViewById<View>(R.id.tvItemRefereeName) as TextView
            holder.dateView = convertView.findViewById<View>(R.id.tvItemFirstCompletedDate) as TextView
            holder.statusView = convertView.findViewById<View>(R.id.tvMoney) as TextView
            convertView.tag = holder
            holder
        } else {
            convertView.tag as ViewHolder
        }
        viewHolder.nameView!!.text = referee.refereeName
        val bookingDate = referee.firstBookingDate
        if (bookingDate != null) {
            viewHolder.dateView!!.text = DateFormatter.formatDate(bookingDate, presenter.timeZone)
        } else viewHolder.dateView!!.text = ""
        // Both branches set visibility explicitly because a recycled row may have been hidden or
        // shown for an earlier referee.
        if (bookingDate != null) {
            viewHolder.statusView?.show()
            viewHolder.statusView?.text = getContext().getString(R.string.active)
            viewHolder.dateView?.show()
            viewHolder.dateView!!.text = DateFormatter.formatDate(bookingDate, presenter.timeZone)
        } else {
            viewHolder.statusView?.hide()
            viewHolder.dateView?.hide()
        }
        return convertView
    }

    init {
        context = mContext
    }
}
