/*
 * Turns a mixed list of Book and Trip items into swipeable rows grouped under sticky date headers.
 * onBindViewHolder picks ItemViewHolder.bindBook or bindTrip by the item's runtime type and passes
 * them the selected position, the MainViewModel (for names, fares and settings) and the two click
 * callbacks. Each callback receives the item paired with true for a Trip and false for a Book.
 * Grouping comes from getHeaderId, which hashes the item's formatted date, and HeaderViewHolder
 * labels that date as today or tomorrow when it matches. startAutoRefresh runs a one-minute
 * interval that rebinds all rows so relative times age, and the interval runs until
 * stopAutoRefresh disposes it.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import androidx.core.text.HtmlCompat
import com.daimajia.swipe.SwipeLayout
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.my_trip_swipe_item.view.*
import kotlinx.android.synthetic.main.view_header.view.*
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class TripListAdapter(private val presenter: MainViewModel, private val onItemClick: (Pair<Any, Boolean>) -> Unit, private val onDeleteClick: (Pair<Any, Boolean>) -> Unit) : BookAdapter<Any, TripListAdapter.ItemViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Adapter position of the highlighted row, or -1 for none; a new value appears only when rows
     * are rebound, for example by the periodic refresh.
     */
    private var selectedPosition = -1
    /**
     * Subscription of the running refresh interval, held so stopAutoRefresh can dispose it.
     */
    private var refreshDisposable: Disposable? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_trip_swipe_item, parent, false))
    }

    fun getItemCount2(): Int {
        return itemCount
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Only Book and Trip items are bound; an item of any other type leaves the holder as it
        // was.
        when (val model = getItem(position)) {
            is Book -> holder.bindBook(model, selectedPosition, presenter, onItemClick, onDeleteClick, position)
            is Trip -> holder.bindTrip(model, selectedPosition, presenter, onItemClick, onDeleteClick, position)
        }
    }

    // Items sharing the same formatted date share one header.
    override fun getHeaderId(position: Int): Long {
        // NO_POSITION is -1, so an unknown position gets header id -1. Otherwise the item's time
        // string is used, or the current UTC time as a string when that time is null or the item
        // is neither type. DateUtils.formatHeaderDate formats it and the hashCode of the result
        // becomes the id.
        return if (position == RecyclerView.NO_POSITION) RecyclerView.NO_POSITION.toLong() else {
            val model = getItem(position)
            val title = when (model) {
                is Book -> model.pickUpTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                is Trip -> model.startTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                else -> DateTime.now(DateTimeZone.UTC).toDate().toString()
            }
            DateUtils.formatHeaderDate(title).hashCode().toLong()
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false))
    }

    /**
     * The header for a position is built from the item at that position; a holder of any other
     * type is ignored.
     */
    override fun bindHeader(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder)
            holder.bindHeader(getItem(position))
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    // Rebinds the list every minute so the remaining-time labels stay current.
    override fun startAutoRefresh() {
        // Disposing any earlier interval first keeps at most one timer alive, so repeated calls do
        // not stack refreshes.
        stopAutoRefresh()
        // With no books nothing is scheduled; the earlier interval has already been disposed
        // above, so refreshing stays off.
        if (isEmptyBooks()) return
        // The first tick comes one minute after subscribing, then one every minute. Ticks are
        // observed on the main thread because notifyDataSetChanged touches views, and errors go to
        // an empty consumer and are dropped.
        refreshDisposable = Observable.interval(1, 1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> { notifyDataSetChanged() }, Consumer<Throwable> { })
    }

    override fun stopAutoRefresh() {
        // Does nothing when no interval was started or it is already disposed.
        refreshDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindHeader(model: Any) {
            itemView.apply {
                // Picks the time the same way getHeaderId does, so the header text matches the
                // grouping key.
                val title = when (model) {
                    is Book -> model.pickUpTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                    is Trip -> model.startTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                    else -> DateTime.now(DateTimeZone.UTC).toDate().toString()
                }
                title_text.text = DateUtils.formatHeaderDate(title)
                // cal holds the current moment and tempCal holds the item's time as returned by
                // DateUtils.parse.
                val cal = Calendar.getInstance()
                val tempCal = Calendar.getInstance()
                tempCal.timeInMillis = DateUtils.parse(title).time
                val today = cal.get(Calendar.DAY_OF_MONTH)
                val isThisMonth = cal[Calendar.YEAR] == tempCal[Calendar.YEAR] && cal[Calendar.MONTH] == tempCal[Calendar.MONTH]
                // Setting DAY_OF_MONTH to today + 1 relies on the lenient Calendar rolling over.
                // On January 31, cal becomes February 1, so tomorrow is 1 and the month and year
                // checks below compare against February.
                cal.set(Calendar.DAY_OF_MONTH, today + 1)
                val tomorrow = cal.get(Calendar.DAY_OF_MONTH)
                // The label is shown here and hidden again in the else branch, so a recycled
                // header never keeps an old today or tomorrow label.
                title_text_date.show()
                // Example for tomorrow: when now is February 28 in a non-leap year, an item on
                // March 1 matches, because cal has moved to March 1.
                when {
                    // The day of month is compared together with the month and year.
                    today == tempCal[Calendar.DAY_OF_MONTH] && isThisMonth -> title_text_date.text = context.getString(R.string.today)
                    (tomorrow == tempCal[Calendar.DAY_OF_MONTH]) && (cal[Calendar.MONTH] == tempCal[Calendar.MONTH]) && (cal[Calendar.YEAR] == tempCal[Calendar.YEAR]) -> title_text_date.text = context.getString(R.string.tomorrow)
                    else -> title_text_date.hide()
                }
            }
        }
    }

    /**
     * One holder type serves both Book and Trip rows, so each bind method resets the views the
     * other may have changed.
     */
    class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bindBook(book: Book, selectedPosition: Int, presenter: MainViewModel, onItemClick: (Pair<Any, Boolean>) -> Unit, onDeleteClick: (Pair<Any, Boolean>) -> Unit, position: Int) {
            itemView.apply {
                // Seat count and trip status belong to Trip rows; hiding them clears what a
                // recycled holder may still show.
                tvSeat.hide()
                tvTripStatus.hide()
                tv_item_value.hide()
                tv_delivery_type.hide()
                // Only the row at the selected position gets the highlighted background; -1
                // highlights none.
                if (selectedPosition != -1 && selectedPosition == position)
                    viewTrip.setBackgroundResource(R.drawable.bg_item_my_trips_first)
                else
                    viewTrip.setBackgroundResource(R.drawable.bg_item_my_trips)
                val isFoodOrMart = book.isFoodOrMart
                // Copies the presenter's fare setting into the Book on every bind.
                book.showFare = presenter.isFareShown
                if (book.isDelivery) {
                    // Label order for deliveries is food, mart, shop-for-you, then generic
                    // delivery. A name from getNameByKeyName wins, and the string resource is used
                    // when it returns null.
                    when {
                        book.isFood -> {
                            tv_service_type.text = presenter.getNameByKeyName("food") ?: context.getString(R.string.book_food)
                        }
                        book.isMart -> {
                            tv_service_type.text = presenter.getNameByKeyName("mart") ?: context.getString(R.string.book_mart)
                        }
                        // deliveryInfo is asserted non-null for deliveries that are neither food
                        // nor mart.
                        book.deliveryInfo!!.isShopForYou -> {
                            tv_service_type.text = context.getString(R.string.shop_for_you)
                        }
                        else -> {
                            tv_service_type.text = presenter.getNameByKeyName("delivery") ?: context.getString(R.string.book_parcel)
                        }
                    }

                    if (isFoodOrMart) {
                        tv_item_value.show()
                        // True only when the first merchant has isPreferred true and the book is
                        // not an offline payment. A null or empty merchant list, or a null
                        // isPreferred, gives false; a preferred merchant with offline payment
                        // still shows the amount to pay.
                        val isNoNeedToPay =
                            book.deliveryInfo?.merchants?.let { merchants ->
                                merchants.firstOrNull()?.let {
                                    it.isPreferred ?: false && !book.isOfflinePayment()
                                }
                            } ?: false
                        // A missing etaFare or itemValue formats as 0.0 in the book's currency.
                        val amount = CurrencyFormatter.format(book.currencyISO, book.etaFare?.itemValue ?: 0.0)
                        if (isNoNeedToPay) {
                            tv_item_value.text = context.getString(R.string.no_need_to_pay)
                        } else
                            tv_item_value.text = HtmlCompat.fromHtml(String.format("%s <b>%s</b>", context.getString(R.string.need_to_pay), amount), 0)
                    } else {
                        // Cash on delivery is checked before cash on pickup. COD shows its tag
                        // plus the item value from totalAmountCOD, inserted without currency
                        // formatting; COP shows only its tag.
                        if (book.deliveryInfo?.cashOnDelivery == true) {
                            tv_delivery_type.show()
                            tv_delivery_type.text = context.getString(R.string.cod)
                            tv_delivery_type.background = getDrawable(context, R.drawable.bg_tag_cod)
                            val amount = book.deliveryInfo?.totalAmountCOD
                            tv_item_value.show()
                            tv_item_value.text = HtmlCompat.fromHtml(String.format("%s <b>%s</b>", context.getString(R.string.item_value), amount), 0)
                        } else if (book.deliveryInfo?.cashOnPickUp == true) {
                            tv_delivery_type.show()
                            tv_delivery_type.text = context.getString(R.string.cop)
                            tv_delivery_type.background = getDrawable(context, R.drawable.bg_tag_cop)
                        } else {
                            tv_item_value.hide()
                            tv_delivery_type.hide()
                        }
                    }
                } else {
                    tv_item_value.hide()
                    tv_delivery_type.hide()
                    // Non-delivery rows show shuttle for shuttle books, and otherwise the
                    // transport name or its resource fallback.
                    tv_service_type.text = when {
                        book.isShuttle -> context.getText(R.string.shuttle)
                        else -> presenter.getNameByKeyName("transport") ?: context.getString(R.string.book_city)
                    }
                }

                if (!book.pickUpTime.isNullOrEmpty()) {
                    // leftTime is the number of milliseconds until pickup and is negative once
                    // pickup has passed. At 45 minutes ahead, in_count_min is shown with 45 in
                    // red; at 90 minutes ahead the formatted clock time is shown in blue; at 2
                    // minutes past, now; at 10 minutes past, the timeout text.
                    val leftTime = DateUtils.parse(book.pickUpTime !!).time.minus(System.currentTimeMillis())
                    when {
                        leftTime > 0 -> {
                            // toMinutes truncates, so 59.9 minutes shows 59 and anything under a
                            // minute shows 0.
                            val min = TimeUnit.MILLISECONDS.toMinutes(leftTime)
                            if (min < 60) {
                                tvPickUpTime.text = context.getString(R.string.in_count_min, min.toString())
                                tvPickUpTime.setTextColor(getColor(context, R.color.red_3))
                            } else {
                                tvPickUpTime.text = DateUtils.formatTime(book.pickUpTime !!, presenter.isWalletEnabled())
                                tvPickUpTime.setTextColor(getColor(context, R.color.text_blue))
                            }
                        }
                        // up to five minutes past the pickup time still counts as now
                        leftTime > -300000L -> {
                            tvPickUpTime.text = context.getString(R.string.now)
                            tvPickUpTime.setTextColor(getColor(context, R.color.yellow_time))
                        }
                        else -> {
                            tvPickUpTime.text = context.getString(R.string.reservation_time_out)
                            tvPickUpTime.setTextColor(getColor(context, R.color.red_3))
                        }
                    }
                } else tvPickUpTime.text = ""
                if (book.pickup != null) {
                    // shortAddress receives the presenter's distance limit.
                    tvPickUp.text = book.pickup !!.shortAddress(presenter.getDistanceLimit())
                } else {
                    tvPickUp.text = ""
                }
                tvETAFare.apply {
                    if (book.isDelivery) {
                        // Founder-fund books always use fare. Other books use totalWithoutPromo
                        // while online and fare while offline, and a null result hides the view.
                        val fare = if (book.isFounderFund) book.fare else if (presenter.isOnline()) book.totalWithoutPromo else book.fare
                        if (fare != null) {
                            text = CurrencyFormatter.format(book.currencyISO, fare)
                            show()
                        } else {
                            hide()
                        }
                    } else {
                        // Transport fares also need a verified vehicle type and isHideEta false;
                        // failing either hides the fare.
                        val isShowFare = presenter.isVerified(book.vehicleType)
                        val fare = if (book.isFounderFund) book.fare else if (presenter.isOnline()) book.totalWithoutPromo else book.fare
                        if (isShowFare && !book.isHideEta && fare != null) {
                            text = CurrencyFormatter.format(book.currencyISO, fare)
                            show()
                        } else
                            hide()
                    }
                    // Gross earning takes over after the fare decision. A null value hides the
                    // view; otherwise only the text is replaced and the visibility set above
                    // stays.
                    if (book.isShowGrossEarning()) {
                        if (book.grossEarning == null) {
                            hide()
                        } else
                            text = CurrencyFormatter.format(book.currencyISO, book.grossEarning !!.toDouble())
                    }
                }
                // PullOut slides the action view in from the right edge as the surface is dragged.
                swipe.setShowMode(SwipeLayout.ShowMode.PullOut)
                swipe.addDrag(SwipeLayout.DragEdge.Right, action)
                // Every callback is empty, so this listener does not change the row's behaviour.
                swipe.addSwipeListener(object : SwipeLayout.SwipeListener {
                    override fun onStartOpen(layout: SwipeLayout) {
                    }

                    override fun onOpen(layout: SwipeLayout) {
                    }

                    override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
                    }

                    override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {
                    }

                    override fun onStartClose(layout: SwipeLayout) {
                    }

                    override fun onClose(layout: SwipeLayout) {
                    }
                })

                // The revealed action reports the book to the delete callback.
                action.onClick {
                    onDeleteClick.invoke(Pair(book, false))
                }

                swipe.surfaceView.onClick {
                    // Taps on the surface and on the whole row open the book, except for statuses
                    // 0 and 1, where taps do nothing.
                    if (book.status != 0 && book.status != 1)
                        onItemClick.invoke(Pair(book, false))
                }

                onClick {
                    if (book.status != 0 && book.status != 1)
                        onItemClick.invoke(Pair(book, false))
                }
            }
        }

        /**
         * Suppresses the NewApi lint check for this method.
         */
        @SuppressLint("NewApi")
        fun bindTrip(trip: Trip, selectedPosition: Int, presenter: MainViewModel, onItemClick: (Pair<Any, Boolean>) -> Unit, onDeleteClick: (Pair<Any, Boolean>) -> Unit, position: Int) {
            itemView.apply {
                if (selectedPosition != -1 && selectedPosition == position)
                    viewTrip.setBackgroundResource(R.drawable.bg_item_my_trips_first)
                else
                    viewTrip.setBackgroundResource(R.drawable.bg_item_my_trips)
                // The seat counter is shown for trips and hidden by bindBook.
                tvSeat.show()
                tv_item_value.hide()
                tv_delivery_type.hide()
                // Pickup, fare, seats, route and time are set only when tripId is non-empty.
                if (!trip.tripId.isNullOrEmpty()) {
                    // The trip's bookings come from the presenter, looked up by trip id.
                    val books = presenter.getBooksById(trip.tripId !!)
                    // bookedSeats and requiredSeats must be non-null, otherwise this throws. While
                    // the trip is short of seats, the status is shown and the pickup address is
                    // left blank.
                    tvPickUp.text = ""
                    if (trip.bookedSeats !! < trip.requiredSeats !!) {
                        tvTripStatus.show()
                    } else {
                        tvTripStatus.hide()
                        if (!books.isNullOrEmpty()) {
                            // the earliest pickup of the trip's bookings
                            val pickup = books.sortedWith(Comparator { o1, o2 -> compareValues(o1.pickUpOrder, o2.pickUpOrder) })[0].pickup
                            if (pickup != null) {
                                tvPickUp.text = pickup.shortAddress(presenter.getDistanceLimit())
                            } else {
                                tvPickUp.text = ""
                            }
                        }
                    }
                    // A fare is shown only when the trip has bookings and its estimated fare is
                    // above zero.
                    if (books.isNullOrEmpty()) {
                        tvETAFare.hide()
                    } else {
                        // Example: estimate fare 12.0 and totalWithoutPromo 10.0 show 10.0 while
                        // online and 12.0 while offline. A null or zero fare hides the view even
                        // when totalWithoutPromo is positive.
                        val fare = trip.estimate?.fare ?: 0.0
                        if (fare > 0)
                        {
                            tvETAFare.show()
                            tvETAFare.text = CurrencyFormatter.format(trip.currencyISO, if (presenter.isOnline()) trip.estimate?.totalWithoutPromo ?: 0.0 else trip.estimate?.fare ?: 0.0)
                        } else
                            tvETAFare.hide()
                    }
                    // Shows booked seats over total seats, for example 3/4; requiredSeats only
                    // decides the status shown above.
                    tvSeat.text = String.format("%s/%s", trip.bookedSeats, trip.seats)
                    // The service label is the route, written as the origin zone and the
                    // destination zone.
                    tv_service_type.text = String.format("%s - %s", trip.routeFromZoneName, trip.routeToZoneName)
                    if (!trip.startTime.isNullOrEmpty()) {
                        val leftTime = DateUtils.parse(trip.startTime !!).time.minus(System.currentTimeMillis())
                        when {
                            leftTime > 0 -> {
                                val min = TimeUnit.MILLISECONDS.toMinutes(leftTime)
                                if (min < 60) {
                                    tvPickUpTime.text = context.getString(R.string.in_count_min, min.toString())
                                    tvPickUpTime.setTextColor(getColor(context, R.color.red_3))
                                } else if (trip.tripType.equals("preferred") || trip.tripType.equals("requested")) {
                                    tvPickUpTime.text = String.format("%s - %s", DateUtils.formatTime(trip.pickUpTime !!, presenter.isWalletEnabled(), trip.timezone), DateUtils.formatTime(trip.startTime !!, presenter.isWalletEnabled(), trip.timezone))
                                    tvPickUpTime.setTextColor(getColor(context, R.color.text_blue))
                                } else {
                                    tvPickUpTime.text = DateUtils.formatTime(trip.startTime !!, presenter.isWalletEnabled())
                                    tvPickUpTime.setTextColor(getColor(context, R.color.text_blue))
                                }
                            }
                            // up to five minutes past the start time still counts as now
                            leftTime > -300000L -> {
                                tvPickUpTime.text = context.getString(R.string.now)
                                tvPickUpTime.setTextColor(getColor(context, R.color.yellow_time))
                            }
                            else -> {
                                tvPickUpTime.text = context.getString(R.string.reservation_time_out)
                                tvPickUpTime.setTextColor(getColor(context, R.color.red_3))
                            }
                        }
                    } else tvPickUpTime.text = ""
                }
                swipe.setShowMode(SwipeLayout.ShowMode.PullOut)
                swipe.addDrag(SwipeLayout.DragEdge.Right, action)
                swipe.addSwipeListener(object : SwipeLayout.SwipeListener {
                    override fun onStartOpen(layout: SwipeLayout) {
                    }

                    override fun onOpen(layout: SwipeLayout) {
                    }

                    override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
                    }

                    override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {
                    }

                    override fun onStartClose(layout: SwipeLayout) {
                    }

                    override fun onClose(layout: SwipeLayout) {
                    }
                })

                action.onClick {
                    // true in the pair marks the item as a Trip for the callbacks.
                    onDeleteClick.invoke(Pair(trip, true))
                }

                swipe.surfaceView.onClick {
                    // Unlike book rows, trip taps are not filtered by status.
                    onItemClick.invoke(Pair(trip, true))
                }

                onClick {
                    onItemClick.invoke(Pair(trip, true))
                }
            }
        }
    }
}
