/*
 * Backs a sticky-header RecyclerView of bookings, where each row is a BookViewHolder and each
 * header is a HeaderViewHolder inflated from fixed layouts. Books with marketplace false get an
 * offer countdown bar and an accept button, while marketplace books get neither. Rows are grouped
 * by getHeaderId, which hashes a date-section string built from the pickup time, and bindHeader
 * renders the title for that same section. The presenter supplies display settings such as fare
 * visibility, distance limit, units and bookmarks, and the constructor lambdas carry accept and
 * row clicks back to the caller. The filter methods replace the list through setBooks.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The adapter to handle book data.
 */
internal class MarketPlaceBookAdapter(
    private val presenter: MainViewModel,
    private val isCustomSelected: () -> Boolean,
    private val onAcceptClick: (Book) -> Unit,
    private val onItemClick: (Book) -> Unit
) : BookAdapter<Book, RecyclerView.ViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Gets the split index of booking data list.
     */
    val splitIndex: Int
        get() = items.indexOfLast { !it.marketplace } + 1

    /**
     * Rows whose ids are equal share one sticky header, and position -1 maps to -1. New-tip rows
     * all return the same fixed constant, so they group together. Other rows hash the section
     * string from DateFormatter.formatDateSection, so two pickups that format to the same section
     * collapse into one group.
     */
    override fun getHeaderId(position: Int): Long {
        return when (position) {
            -1 -> -1
            else -> {
                var hashCode: Int
                if (getItem(position).isNewTips) {
                    hashCode = 1367112494
                } else {
                    // A missing pickup time falls back to the current UTC instant, so such a row
                    // is grouped under the section for the current moment. bindHeader uses this
                    // same fallback.
                    var pickupTime = getItem(position).pickUpTime
                    if (pickupTime == null) {
                        //booking now or tips
                        pickupTime = DateTime.now(DateTimeZone.UTC).toDate().toString()
                    }
                    hashCode = DateFormatter.formatDateSection(pickupTime).hashCode()
                }
                hashCode.toLong()
            }
        }
    }

    /**
     * Simply exposes itemView count under a plain getter name.
     */
    fun getCount(): Int = itemCount

    /**
     * The cast holds because onCreateViewHolder only ever creates BookViewHolder instances,
     * whatever the view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BookViewHolder).bindBook(getItem(position))
    }

    /**
     * viewType is ignored, so every row uses the same market_place_item layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.market_place_item, parent, false)
        return BookViewHolder(view)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false)
        return HeaderViewHolder(view)
    }

    /**
     * The header is bound from the item at the row's position, so its title comes from the first
     * row of the section it heads.
     */
    override fun bindHeader(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bindHeader(getItem(position))
        }
    }

    /**
     * The filter keeps a book only when its predicate returns true. Marketplace books always
     * return false, and so do bookmarked regular books. A regular, unbookmarked book returns true
     * only when its remaining offer time is zero or less. The result replaces the adapter list,
     * and the whole list is redrawn afterwards.
     */
    fun filterExpiredBooks() {
        val filteredItems = items.filter { book ->
            if (!book.marketplace) {
                // bookId and offerInterval are force-unwrapped, so a regular book missing either
                // throws here.
                if (presenter.isBookMarked(book.bookId!!)) {
                    return@filter false
                }
                val timeOut = book.offerInterval!!.toLong()
                val currentTime = System.currentTimeMillis()
                // offerInterval is compared against epoch milliseconds, so it acts as a duration
                // in milliseconds. For example, an interval of 30000 with receivedTime 40000 ms
                // ago gives -10000, which is treated as expired.
                val timeRemaining = timeOut - (currentTime - book.receivedTime)
                timeRemaining <= 0
            } else {
                false
            }
        }
        setBooks(filteredItems)
        notifyDataSetChanged()
    }

    /**
     * Counts how many jobs are tip.
     *
     * @return The number of tip.
     */
    fun countNewTips(): Int {
        return items.count { it.isNewTips }

    }

    /**
     * Keeps only marketplace books, in their existing order.
     */
    fun showMarketplaceOnly() {
        val filtered = items.filter { it.marketplace}

        setBooks(filtered)
    }

    /**
     * Counts books whose marketplace flag is false. The same rule decides splitIndex and
     * getRegularBookIdsExcept.
     */
    fun countRegularBooks(): Int {
        return items.count { !it.marketplace }
    }

    /**
     * Gets the list of book ID of the non-marketplace jobs, except the given one.
     *
     * @return The list of book ID.
     */
    fun getRegularBookIdsExcept(excludedId: String?): List<String> {
        // The cast lets a nullable id be passed to remove. Only the first matching id is dropped,
        // and a null or absent excludedId leaves the list unchanged. bookId!! throws if a regular
        // book has no id.
        return items.filter { !it.marketplace }.map { it.bookId!! }.toMutableList().apply {
            (this as MutableCollection<String?>).remove(excludedId)
        }
    }

    /**
     * The class to handle specific item in the booking list.
     *
     * @param view The booking item view.
     */
    inner class BookViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Binds appropriate data to the UI elements.
         *
         * @param book The book object representing data from server.
         */
        fun bindBook(book: Book) {
            // Views are recycled between rows, so each visual state below is set on both branches
            // of every check, to overwrite whatever the previous book left behind.
            with(itemView) {
                val bookId = book.bookId!!
                findViewById<ProgressBar>(R.id.pb_offer).tag = bookId
                val offerTimeout = book.offerInterval
                // This writes the presenter's fare setting onto the book model itself, not only
                // onto the view.
                book.showFare = presenter.isFareShown
                // The countdown bar only gets values for regular books with a non-empty interval.
                // For example, max 30000 and a book received 12000 ms ago gives progress 18000. A
                // negative remainder is clamped by ProgressBar to its minimum.
                if (!book.marketplace && !offerTimeout.isNullOrEmpty()) {
                    val timeOut = offerTimeout.toLong()
                    val currentTime = System.currentTimeMillis()
                    val timeRemaining =
                        timeOut - (currentTime - book.receivedTime)
                    findViewById<ProgressBar>(R.id.pb_offer).max = offerTimeout.toInt()
                    findViewById<ProgressBar>(R.id.pb_offer).progress = timeRemaining.toInt()
                }
                // Only marketplace books with status 0 or 1 are made non-clickable. Every regular
                // book, and any marketplace book with another status, forwards the click to
                // onItemClick.
                if (book.status !in arrayOf(0, 1) || !book.marketplace) {
                    ViewUtils.setOnClick(this) {
                        onItemClick(book)
                    }
                } else {
                    setOnClickListener(null)
                    isClickable = false
                }
                // The completion callback clears isHighLight, so a later rebind of the same book
                // does not highlight it again.
                if (book.isHighLight) {
                    // highlight new booking
                    CoroutineScope(Dispatchers.Main).launch {
                        ViewUtils.highlight(this@with) {
                            book.isHighLight = false
                        }
                    }
                }
                // Regular books get the visible countdown and an enabled accept button wired to
                // onAcceptClick, and the now-indicator starts invisible. Marketplace books get the
                // bar and button hidden and clicks disabled.
                if (!book.marketplace) {
                    findViewById<ProgressBar>(R.id.pb_offer)?.let { TextViewUtils.show(it) }
                    findViewById<AppCompatButton>(R.id.btn_accept)?.let { TextViewUtils.show(it) }
                    val acceptButton = findViewById<AppCompatButton>(R.id.btn_accept)
                    acceptButton.isEnabled = true
                    ViewUtils.setOnClick(acceptButton) {
                        onAcceptClick(book)
                    }
                    findViewById<ImageView>(R.id.viewNow).background =
                        ViewUtils.getDrawableCompat(context, R.drawable.view_nearby_invisible)
                } else {
                    findViewById<ProgressBar>(R.id.pb_offer)?.let { ViewUtils.hide(it) }
                    findViewById<AppCompatButton>(R.id.btn_accept)?.let { ViewUtils.hide(it) }
                    val acceptButton = findViewById<AppCompatButton>(R.id.btn_accept)
                    ViewUtils.disableClick(acceptButton)
                }

                // The short-trip tag follows book.shortTrip directly.
                if (book.shortTrip) {
                    TextViewUtils.show(findViewById<TextView>(R.id.tvShortTrip))
                } else {
                    ViewUtils.hide(findViewById<TextView>(R.id.tvShortTrip))
                }

                // The promo tag is shown whenever promoValue is non-empty. Its text is replaced
                // with the founder-fund string only for founder-fund books; otherwise the layout's
                // existing text is left.
                if (book.promoValue.isNullOrEmpty()) {
                    ViewUtils.hide(findViewById<TextView>(R.id.tv_found_fund))
                } else {
                    TextViewUtils.show(findViewById<TextView>(R.id.tv_found_fund))
                    if (book.isFounderFund) {
                        findViewById<TextView>(R.id.tv_found_fund).text =
                            context.getString(R.string.founder_fund)
                    }
                }

                // An empty pickup time means an immediate booking. The now-indicator is switched
                // on only for marketplace books, because regular books already had it set
                // invisible above.
                if (book.pickUpTime.isNullOrEmpty()) {
                    // booking now
                    findViewById<TextView>(R.id.tvTime).text = context.getString(R.string.now)
                    findViewById<TextView>(R.id.tvTime).setTextColor(
                        ViewUtils.getColorCompat(context, R.color.yellow_time)
                    )

                    if (book.marketplace) {
                        // show the nearby-now indicator
                        findViewById<ImageView>(R.id.viewNow).background =
                            ViewUtils.getDrawableCompat(context, R.drawable.view_nearby_now)
                    }
                } else {
                    // get remaining time from now until the pickup time
                    val timeFutureDiff =
                        DateFormatter.parseDate(book.pickUpTime!!).time -
                            System.currentTimeMillis()

                    // For a future pickup, the minutes are truncated: 59 min 59 s shows as 59 in
                    // red, and 60 minutes or more shows the formatted pickup time in blue. A
                    // pickup at or before the current time is displayed as now.
                    if (timeFutureDiff > 0) {
                        // booking future
                        findViewById<ImageView>(R.id.viewNow).background =
                            ViewUtils.getDrawableCompat(context, R.drawable.view_nearby_invisible)

                        // convert time remaining to minutes
                        val futureTimeInMinutes =
                            TimeUnit.MILLISECONDS.toMinutes(timeFutureDiff)
                        if (futureTimeInMinutes < 60) {
                            findViewById<TextView>(R.id.tvTime).text =
                                context.getString(
                                    R.string.in_count_min,
                                    futureTimeInMinutes.toString()
                                )
                            findViewById<TextView>(R.id.tvTime).setTextColor(
                                ViewUtils.getColorCompat(
                                    context,
                                    R.color.red_3
                                )
                            )
                        } else {
                            findViewById<TextView>(R.id.tvTime).text = DateFormatter.formatTime(
                                book.pickUpTime!!,
                                presenter.isWalletEnabled(), book.pickup?.timezone
                            )
                            findViewById<TextView>(R.id.tvTime).setTextColor(
                                ViewUtils.getColorCompat(
                                    context,
                                    R.color.text_blue
                                )
                            )
                        }
                    } else {
                        // booking now
                        findViewById<TextView>(R.id.tvTime).text =
                            context.getString(R.string.now)
                        findViewById<TextView>(R.id.tvTime).setTextColor(
                            ViewUtils.getColorCompat(context, R.color.yellow_time)
                        )

                        // show the nearby-now indicator
                        findViewById<ImageView>(R.id.viewNow).background =
                            ViewUtils.getDrawableCompat(context, R.drawable.view_nearby_now)
                    }
                }

                // The pickup address is shortened using the presenter's distance limit. A missing
                // pickup blanks the field so a recycled row shows no stale address.
                val radius = presenter.getDistanceLimit()
                if (book.pickup != null) {
                    findViewById<TextView>(R.id.tvPickup).text =
                        book.pickup!!.shortAddress( radius)
                } else
                    findViewById<TextView>(R.id.tvPickup).text = ""

                // A null etaFare counts as zero, so the add-on icon shows only when the add-on
                // price or the rush-hour fee is positive.
                if ((book.etaFare?.addOnPrice ?: 0.0) > 0 ||
                    (book.etaFare?.rushHourFee ?: 0.0) > 0
                ) {
                    TextViewUtils.show(findViewById<com.mivitra.lib.ui.ImageView>(R.id.imvAddOnPrice))
                } else {
                    ViewUtils.hide(findViewById<com.mivitra.lib.ui.ImageView>(R.id.imvAddOnPrice))
                }

                // Founder-fund books show the plain fare, or hide the total if there is no fare.
                // Other books pick the total without promo or the fare, depending on the presenter
                // setting. A null total hides the view. Delivery books always show the total.
                // Remaining books show it only when their vehicle zone is allowed and ETA is not
                // hidden; otherwise the add-on icon is hidden too.
                findViewById<TextView>(R.id.tvTotal)?.let { total ->
                    when {
                        book.isFounderFund -> {
                            TextViewUtils.show(total)
                            if (book.fare != null) {
                                total.text = CurrencyFormatter.format(book.currencyISO, book.fare!!)
                            } else {
                                ViewUtils.hide(total)
                            }
                        }
                        else -> {
                            val totalFare = if (presenter.isShowTotalWithoutPromo()) {
                                book.totalWithoutPromo
                            } else {
                                book.fare
                            }
                            when {
                                totalFare == null -> ViewUtils.hide(total)
                                book.isDelivery -> {
                                    TextViewUtils.show(total)
                                    total.text = CurrencyFormatter.format(book.currencyISO, totalFare)
                                }
                                else -> {
                                    // Hide fare when the vehicle type doesn't allow it or ETA is hidden
                                    if (presenter.isZoneAllowed(book.vehicleType) &&
                                        !book.isHideEta
                                    ) {
                                        total.text = CurrencyFormatter.format(
                                            book.currencyISO,
                                            totalFare
                                        )
                                        TextViewUtils.show(total)
                                    } else {
                                        ViewUtils.hide(total)
                                        findViewById<com.mivitra.lib.ui.ImageView>(R.id.imvAddOnPrice)
                                            ?.let { ViewUtils.hide(it) }
                                    }
                                }
                            }
                        }
                    }
                }
                // This runs after the fare logic and overwrites the tvTotal text with the gross
                // earning. It does not change visibility, so a total hidden above stays hidden.
                val grossEarning = book.grossEarning
                if (book.isShowGrossEarning() && grossEarning != null) {

                    findViewById<TextView>(R.id.tvTotal).text =
                        CurrencyFormatter.format(book.currencyISO, grossEarning)
                }
                // Delivery, parcel and shopForYou share one icon. Among those, a cash-on-delivery
                // tag takes precedence over a cash-on-pickup tag. Mart, food and every other job
                // type hide the tag and set their own icon, with transport as the fallback.
                when (book.jobType) {
                    "delivery", "parcel", "shopForYou" -> {
                        findViewById<AppCompatImageView>(R.id.imv_job_type)
                            .setImageResource(R.drawable.ic_type_delivery)
                        if (book.deliveryInfo?.cashOnDelivery == true) {
                            findViewById<android.widget.TextView>(R.id.tv_delivery_type).apply {
                                TextViewUtils.show(this)
                                text = context.getString(R.string.cod)
                                background = ViewUtils.getDrawableCompat(context, R.drawable.bg_tag_cod)
                            }
                        } else if (book.deliveryInfo?.cashOnPickUp == true) {
                            findViewById<android.widget.TextView>(R.id.tv_delivery_type).apply {
                                TextViewUtils.show(this)
                                text = context.getString(R.string.cop)
                                background = ViewUtils.getDrawableCompat(context, R.drawable.bg_tag_cop)
                            }
                        } else {
                            ViewUtils.hide(findViewById<android.widget.TextView>(R.id.tv_delivery_type))
                        }
                    }
                    "mart" -> {
                        ViewUtils.hide(findViewById<android.widget.TextView>(R.id.tv_delivery_type))
                        findViewById<AppCompatImageView>(R.id.imv_job_type)
                            .setImageResource(R.drawable.ic_type_mart)
                    }
                    "food" -> {
                        ViewUtils.hide(findViewById<android.widget.TextView>(R.id.tv_delivery_type))
                        findViewById<AppCompatImageView>(R.id.imv_job_type)
                            .setImageResource(R.drawable.ic_type_food)
                    }
                    else -> {
                        ViewUtils.hide(findViewById<android.widget.TextView>(R.id.tv_delivery_type))
                        findViewById<AppCompatImageView>(R.id.imv_job_type)
                            .setImageResource(R.drawable.ic_type_transport)
                    }
                }

                // The distance-and-ETA line appears only for bookings without a pickup time. The
                // estimate is divided by 60 and truncated before formatting, so 150 becomes 2.
                if (book.pickUpTime.isNullOrEmpty()) {
                    TextViewUtils.show(findViewById<TextView>(R.id.tv_on_the_way))
                    val distance = TextViewUtils.formatDistance(
                        context,
                        book.distance,
                        presenter.distanceUnit
                    )
                    val estimate = DateFormatter.formatDuration(
                        (book.estimate / 60).toInt(),
                        context
                    )

                    findViewById<TextView>(R.id.tv_on_the_way).text =
                        context.getString(
                            R.string.x_away_you,
                            distance,
                            estimate
                        )
                } else
                    ViewUtils.hide(findViewById<TextView>(R.id.tv_on_the_way))
            }
        }
    }

    /**
     * The class for handle the view of header.
     *
     * @param view The header view.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Bind the booking date to the item view of header.
         *
         * @param book The book object from server.
         */
        fun bindHeader(book: Book) {
            // Headers for regular books are hidden, so only marketplace sections show a visible
            // header.
            if (!book.marketplace) {
                ViewUtils.hide(itemView)
            } else {
                TextViewUtils.show(itemView)
            }
            with(itemView) {

                // Uses the same now-in-UTC fallback as getHeaderId, so the header text matches the
                // row's section key.
                val headerText = book.pickUpTime
                    ?: DateTime.now(DateTimeZone.UTC).toDate().toString()


                // New-tip rows get the fixed new-jobs title, matching the single shared id that
                // getHeaderId gives them.
                val title =
                    if (book.isNewTips) {
                        context.getString(R.string.new_jobs)
                    } else {
                        DateFormatter.formatDateSection(headerText)
                    }

                findViewById<android.widget.TextView>(R.id.title_text).text = title


                // The today or tomorrow label appears only while the custom selection is active,
                // and it compares the pickup with the device's local calendar.
                if (isCustomSelected()) {
                    val nowCalendar = Calendar.getInstance()
                    val pickupCalendar = Calendar.getInstance()
                    pickupCalendar.timeInMillis = DateFormatter.parseDate(headerText).time

                    val currentDay = nowCalendar[Calendar.DAY_OF_MONTH]
                    // Calendar is lenient, so adding one day rolls the month and year over. For
                    // example, Dec 31 becomes Jan 1 of the next year, which is why the tomorrow
                    // check reads month and year from this shifted calendar.
                    nowCalendar[Calendar.DAY_OF_MONTH] = currentDay + 1
                    val nextDay = nowCalendar[Calendar.DAY_OF_MONTH]
                    TextViewUtils.show(findViewById<android.widget.TextView>(R.id.title_text_date))
                    // The today check reads month and year from fresh instances, because
                    // nowCalendar has already moved forward a day. A pickup matching neither day
                    // hides the label.
                    when {
                        // Today is matched on day of month, month and year.
                        currentDay == pickupCalendar[Calendar.DAY_OF_MONTH] &&
                            Calendar.getInstance()[Calendar.MONTH] == pickupCalendar[Calendar.MONTH] &&
                            Calendar.getInstance()[Calendar.YEAR] == pickupCalendar[Calendar.YEAR] -> {
                            findViewById<android.widget.TextView>(R.id.title_text_date).text =
                                context.getString(R.string.today)
                        }
                        nextDay == pickupCalendar[Calendar.DAY_OF_MONTH] && nowCalendar[Calendar.MONTH] == pickupCalendar[Calendar.MONTH] &&
                            nowCalendar[Calendar.YEAR] == pickupCalendar[Calendar.YEAR] -> {
                            findViewById<android.widget.TextView>(R.id.title_text_date).text =
                                context.getString(R.string.tomorrow)
                        }
                        else -> {
                            ViewUtils.hide(findViewById<android.widget.TextView>(R.id.title_text_date))
                        }
                    }
                } else {
                    // Without the custom selection the date label is always hidden, clearing any
                    // label left by a recycled header.
                    ViewUtils.hide(findViewById<android.widget.TextView>(R.id.title_text_date))
                }

            }
        }
    }
}
