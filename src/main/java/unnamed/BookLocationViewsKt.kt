/*
 * Builds map markers and list rows for a booking's stop locations. The marker functions turn each
 * StopLocation that has coordinates into a MapMarker and add its point to a shared
 * LatLngBounds.Builder, which the caller can use afterwards to fit the camera. The row functions
 * inflate one layout per stop and append it to a LinearLayout, so rows appear in the order of the
 * calls. addLocationItems either lists every stop or shows a short summary of first pick-up, stop
 * count and last destination through addStopsItem. addShuttleLocationItem also sets a bottom
 * sheet's peek height once the pick-up info has been laid out.
 */
package unnamed

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.QUpMap

/**
 * Returns null when the stop has no geo coordinates, and in that case the bounds builder is not
 * extended. With showIndex the pin carries a number; otherwise it is a plain pin chosen by stop
 * type.
 */
fun QUpMap.createMarker(
    builder: LatLngBounds.Builder,
    item: StopLocation,
    defaultIndex: Int,
    pickUpIcon: Int,
    dropOffIcon: Int
) = if (item.showIndex) {
    // An icon argument of 0 means no custom icon, so the default drawable is used. The label is
    // one-based and prefers item.index: with index null and defaultIndex 2, the pin shows 3.
    val bm = ViewUtils.createNumberedMarker(
        context, if (item.type == LocationItemType.PICK_UP) {
            if (pickUpIcon == 0) R.drawable.ic_marker_green else pickUpIcon
        } else {
            if (dropOffIcon == 0) R.drawable.ic_marker_red_number else dropOffIcon
        }, (item.index ?: defaultIndex) + 1
    )
    // geo is read as [longitude, latitude], which is why index 1 goes to latitude and index 0 to
    // longitude below.
    val geo = item.location?.geo
    if (geo != null) {
        val markerBuilder = MapMarker.MapMarkerBuilder<Any>()
        markerBuilder.icon(bm!!)
        markerBuilder.latitude(geo[1])
        markerBuilder.longitude(geo[0])
        val marker = markerBuilder.build()
        // The marker data comes from the built marker, so it can only be set after build().
        marker.setMarkerData(getMarkerData(marker))
        // The bounds use location.latLng rather than geo, and they grow only for stops that
        // produced a marker.
        builder.include(item.location.latLng)
        marker
    } else null
} else {
    // On this branch the pickUpIcon and dropOffIcon arguments are not used; the drawable depends
    // only on whether the stop is a pick-up.
    val bm = if (item.type == LocationItemType.PICK_UP) ViewUtils.getBitmapFromDrawable(
        context, R.drawable.ic_marker_primary
    ) else ViewUtils.getBitmapFromDrawable(context, R.drawable.ic_marker_red)
    val geo = item.location?.geo
    if (geo != null) {
        val markerBuilder = MapMarker.MapMarkerBuilder<Any>()
        markerBuilder.icon(bm!!)
        markerBuilder.latitude(geo[1])
        markerBuilder.longitude(geo[0])
        val marker = markerBuilder.build()
        marker.setMarkerData(getMarkerData(marker))
        builder.include(item.location.latLng)
        marker
    } else null
}

/**
 * Inflating with attachToRoot false gives the row the parent's layout params, and addView at the
 * end appends it. A null or empty phone leaves the value text as the layout defines it.
 */
fun LinearLayout.addPhoneView(pax: Passenger) {
    val contentView = LayoutInflater.from(context).inflate(
        R.layout.book_shuttle_phone_view,
        this,
        false
    )
    contentView.findViewById<TextView>(ViewIds.tv_label).text = pax.fullName
    val phone = pax.phone
    // For example, "0123456789" becomes "012****6789". The mask is always four asterisks, whatever
    // the length of the hidden part.
    if (!phone.isNullOrEmpty()) {
        // The middle is masked, keeping the first three and last four characters; a shorter
        // number has no middle to mask.
        contentView.findViewById<TextView>(ViewIds.tv_value).text =
            if (phone.length >= 7) phone.replaceRange(3, phone.length - 4, "****") else phone
    }
    addView(contentView)
}

/**
 * Produces one entry per stop in list order, with nulls kept, so positions match the source list.
 * The loop index is the fallback pin number, and the icon defaults of 0 select the default
 * drawables.
 */
fun ArrayList<StopLocation>.createMarkers(
    builder: LatLngBounds.Builder,
    map: QUpMap,
    pickUpIcon: Int = 0,
    dropOffIcon:Int = 0,
) : ArrayList<MapMarker<Any>?> {
    val markers = arrayListOf<MapMarker<Any>?>()
    forEachIndexed { i, item ->
        markers.add(map.createMarker(builder, item, i, pickUpIcon, dropOffIcon))
    }
    return markers
}

/**
 * A destination marked hideDestination adds no row. The text is set in layers: the short address
 * first, then the sub-address, and then the full-address mode can override both.
 */
fun LinearLayout.addLocationItem(
    item: StopLocation,
    index: Int = 0,
    showFullAddress: Boolean,
    addressLength: Int = 0,
    subTextColorRes: Int = 0
) {
    if (item.type == LocationItemType.DESTINATION && item.hideDestination) {
        return
    }

    val contentView = LayoutInflater.from(context).inflate(
        R.layout.book_location_item_view,
        this,
        false
    )

    // The badge shows a one-based number tinted by type; without showIndex its text is cleared and
    // a pick-up or destination icon becomes its background.
    if (item.showIndex) {
        contentView.findViewById<TextView>(ViewIds.tv_position).text =
            ((item.index ?: index) + 1).toString()
        ViewUtils.setBackgroundTint(
            contentView.findViewById(ViewIds.tv_position), if (item.type == LocationItemType.PICK_UP)
                R.color.green_3 else R.color.red_3
        )
    } else {
        contentView.findViewById<TextView>(ViewIds.tv_position).text = null
        contentView.findViewById<TextView>(ViewIds.tv_position).setBackgroundResource(
            if (item.type == LocationItemType.PICK_UP)
                R.drawable.ic_pick else R.drawable.ic_des
        )
    }
    contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_location)
        .text = item.location?.shortAddress(addressLength)

    // An explicit item.subAddress wins over the one derived from the location, and an empty result
    // hides the sub line.
    if (item.showSubAddress) {
        val subAddr = item.subAddress ?: item.location?.subAddress(addressLength)
        if (subAddr.isNullOrEmpty()) {
            ViewUtils.gone(contentView.findViewById(ViewIds.tv_sub_location))
        } else {
            DialogUtils.visible(contentView.findViewById(ViewIds.tv_sub_location))
            contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_sub_location).text = subAddr
        }
    }

    // With a point-of-interest name, the main line keeps the short address in bold and the full
    // address moves to the sub line. Without one, the full address replaces the main line and the
    // sub line is hidden, even if it was shown above.
    if (showFullAddress) {
        val address = item.location?.address
        val placeName = item.location?.addressDetails?.pointOfInterest
        if (placeName.isNullOrEmpty()) {
            contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_location).text = address
            contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_location).maxLines = 3
            ViewUtils.gone(contentView.findViewById(ViewIds.tv_sub_location))
        } else {
            contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_location).setTypeface(Typeface.DEFAULT_BOLD)
            DialogUtils.visible(contentView.findViewById(ViewIds.tv_sub_location))
            contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_sub_location).maxLines = 3
            contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_sub_location).text = address
        }
    }

    // 0 keeps the layout's own colour for the sub line.
    if (subTextColorRes != 0) {
        contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_sub_location).setTextColor(
            ViewUtils.getColorCompat(context, subTextColorRes)
        )
    }

    addView(contentView)
}

fun LinearLayout.addShuttleLocationItem(
    item: StopLocation,
    defaultIndex: Int = 0,
    addressLength: Int = 0,
    showSchedule: Boolean = false,
    showRouteIcon: Boolean = false,
    largeText: Boolean = false,
    showDetails: Boolean = true,
    showMore: Boolean = false,
    showFullAddress: Boolean = false,
    behavior: BottomSheetBehavior<*>? = null,
    selectedIndex: Int = -1,
    onClick: () -> Unit = {}
) {
    if (item.type == LocationItemType.DESTINATION && item.hideDestination) {
        return
    }

    val contentView = LayoutInflater.from(context).inflate(
        R.layout.book_shuttle_location_view,
        this,
        false
    )

    // This one colour is reused for the badge tint, the selection strip and the pick-up/drop-off
    // label.
    val bgColorText = if (item.type == LocationItemType.PICK_UP)
        R.color.green_3 else R.color.red_4

    // The same index drives the badge number and the selection match. The default selectedIndex of
    // -1 selects nothing while indexes are non-negative.
    val index = item.index ?: defaultIndex
    if (item.showIndex) {
        contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.shuttle_tv_position)
            .text = (index + 1).toString()
        ViewUtils.setBackgroundTint(
            contentView.findViewById(ViewIds.shuttle_tv_position),
            bgColorText
        )
    } else {
        contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.shuttle_tv_position).text = null

    }

    if (index == selectedIndex) {
        DialogUtils.visible(contentView.findViewById(ViewIds.viewSelected))
        contentView.findViewById<View>(ViewIds.viewSelected).setBackgroundResource(bgColorText)
        contentView.setBackgroundResource(R.color.black_2)
    }

    contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_label_pick_up)
        .setTextColor(ViewUtils.getColorCompat(context, bgColorText))

    // Nothing later makes these views visible again, so hiding details wins over the badge, label
    // and time settings below.
    if (!showDetails) {
        ViewUtils.gone(contentView.findViewById(ViewIds.shuttle_tv_position))
        ViewUtils.gone(contentView.findViewById(ViewIds.tv_label_pick_up))
        ViewUtils.gone(contentView.findViewById(ViewIds.tv_time))
    }

    if (showSchedule) {
        DialogUtils.visible(contentView.findViewById(ViewIds.tv_schedule))
    } else {
        ViewUtils.gone(contentView.findViewById(ViewIds.tv_schedule))
    }

    if (showMore) {
        DialogUtils.visible(contentView.findViewById(ViewIds.imv_shuttle_more))
    }

    // A drawable id of 0 clears the start drawable.
    val icon = if (showRouteIcon)
        if (item.type == LocationItemType.PICK_UP)
            R.drawable.ic_pick_shuttle else R.drawable.ic_des_shuttle else 0

    contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.shuttle_tv_location)
        .setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.shuttle_tv_location).text =
        item.location?.shortAddress(addressLength)

    // The full address replaces the short address set just above and may use up to three lines.
    if (showFullAddress) {
        val address = item.location?.address
        contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.shuttle_tv_location).text = address
        contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.shuttle_tv_location).maxLines = 3
    }
    // Seats, luggage and time are hidden only when absent; a count of 0 is still shown.
    contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_pax_number).text =
        item.seats?.toString()
    if (item.seats == null) ViewUtils.gone(contentView.findViewById(ViewIds.tv_pax_number))
    contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_pax_luggage).text =
        item.luggage?.toString()
    if (item.luggage == null) ViewUtils.gone(contentView.findViewById(ViewIds.tv_pax_luggage))
    contentView.findViewById<TextView>(ViewIds.tv_time).text = item.time
    if (item.time.isNullOrEmpty()) ViewUtils.gone(contentView.findViewById(ViewIds.tv_time))
    contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_label_pick_up)
        .setText(if (item.type == LocationItemType.PICK_UP) R.string.pick_up else R.string.drop_off)

    if (largeText) {
        contentView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.shuttle_tv_location)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.size_20)
            )
    }

    ViewUtils.clickView(contentView) {
        onClick.invoke()
    }

    // Adjusts the bottom sheet's peek height once, after the pick-up info has been laid out
    val onLayoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The listener removes itself before setting the height, so only the first layout pass
            // changes the peek height. runCatching drops any failure, and a null behavior makes
            // the assignment a no-op. bottom is measured in the parent of cst_pick_info; for
            // example, a bottom of 300 px gives 300 plus the pad_28 dimension in pixels, truncated
            // to Int.
            runCatching {
                contentView?.findViewById<ConstraintLayout>(ViewIds.cst_pick_info)
                    ?.removeOnLayoutChangeListener(this)
                behavior?.peekHeight = bottom + contentView.context.resources.getDimension(R.dimen.pad_28).toInt()
            }
        }
    }
    // The listener is attached before addView, so it sees the first layout of the row.
    contentView.findViewById<ConstraintLayout>(ViewIds.cst_pick_info)
        .addOnLayoutChangeListener(onLayoutChangeListener)

    addView(contentView)
}

fun LinearLayout.addStopsItem(
    items: ArrayList<StopLocation>,
    onViewAll: (() -> Unit)?
) {
    // Count only the stops between the first pick-up and the last destination
    val stopList = ArrayList(items)
    // This works on a copy, so the caller's list is unchanged. A missing PICK_UP or DESTINATION
    // leaves the list as it is. For example, [P, S, S, D] counts 2 stops.
    val pickIndex = stopList.indexOfFirst { it.type == LocationItemType.PICK_UP }
    if (pickIndex != -1) stopList.removeAt(pickIndex)
    val desIndex = stopList.indexOfLast { it.type == LocationItemType.DESTINATION }
    if (desIndex != -1) stopList.removeAt(desIndex)
    val stops = stopList.size

    val contentView = LayoutInflater.from(context).inflate(
        R.layout.book_location_stop_item_view,
        this,
        false
    )

    // Without a callback the View more link is hidden rather than left inert.
    if (onViewAll == null) {
        ViewUtils.gone(contentView.findViewById(ViewIds.tvViewMore))
    } else {
        ViewUtils.clickView(contentView.findViewById<TextView>(ViewIds.tvViewMore)) {
            onViewAll.invoke()
        }
    }

    // The count is passed to the x_stops format string as text.
    contentView.findViewById<TextView>(ViewIds.tvStops).text = context.getString(
        R.string.x_stops,
        stops.toString()
    )

    addView(contentView)
}

/**
 * Appends rows for the stops to parent. With showAll, or with three or fewer stops, every stop
 * gets a row and its list position is the fallback number.
 */
fun ArrayList<StopLocation>.addLocationItems(
    parent: LinearLayout,
    showAll: Boolean = false,
    addressLength: Int = 0,
    showFullAddress: Boolean = false,
    subTextColorRes: Int = 0,
    onViewAll: (() -> Unit)? = null
) {
    if (showAll || this.size <= 3) {
        forEachIndexed { index, item ->
            parent.addLocationItem(
                item,
                index,
                showFullAddress,
                addressLength,
                subTextColorRes
            )
        }
    } else {
        // Otherwise the summary is the first pick-up, a stop-count row and the last destination.
        // Their positions in the full list are passed on, so badge numbers match the numbered
        // pins. subTextColorRes is not passed here, so these rows keep the default sub-text
        // colour.
        val pickUpIndex = indexOfFirst { it.type == LocationItemType.PICK_UP }
        val dropOffIndex = indexOfLast { it.type == LocationItemType.DESTINATION }
        if (pickUpIndex != -1) {
            val pickUp = this[pickUpIndex]
            parent.addLocationItem(pickUp, pickUpIndex, showFullAddress, addressLength)
        }
        // The stop-count row is added even when no pick-up or destination exists; addStopsItem
        // then counts every item that was not removed.
        parent.addStopsItem(this, onViewAll)
        if (dropOffIndex != -1) {
            val dropOff = this[dropOffIndex]
            parent.addLocationItem(dropOff, dropOffIndex, showFullAddress, addressLength)
        }
    }
}
