package com.mivitra.lib.ui.bottom_navigate

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The main screen's bottom bar: tabs on both sides of a round centre button, with a number badge
 * per tab. The first half of the added items goes left of the centre button, the rest right.
 */
class SpaceNavigationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val items = ArrayList<SpaceItem>()
    private val itemViews = ArrayList<ImageView>()
    private val badges = ArrayList<TextView>()
    private var listener: SpaceOnClickListener? = null
    private var currentIndex = 0
    private var iconOnly = false
    private var centreIconColorFilter = true

    /** The round button in the middle, once the bar is built. */
    var centreButton: ImageView? = null
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun addSpaceItem(item: SpaceItem) {
        items.add(item)
    }

    fun setIconOnly(iconOnly: Boolean) {
        this.iconOnly = iconOnly
    }

    fun setCentreButtonIconColorFilterEnabled(enabled: Boolean) {
        centreIconColorFilter = enabled
    }

    fun setSpaceOnClickListener(listener: SpaceOnClickListener) {
        this.listener = listener
    }

    /**
     * Builds the bar once it is laid out, restoring the selected tab from [savedInstanceState],
     * then calls [onReady].
     */
    fun initWithSaveInstanceState(savedInstanceState: Bundle?, onReady: () -> Unit) {
        currentIndex = savedInstanceState?.getInt(KEY_INDEX, 0) ?: 0
        post {
            build()
            onReady()
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_INDEX, currentIndex)
    }

    private fun build() {
        removeAllViews()
        itemViews.clear()
        badges.clear()
        val half = (items.size + 1) / 2
        items.forEachIndexed { index, item ->
            if (index == half) addCentreButton()
            val cell = FrameLayout(context)
            val icon = ImageView(context)
            icon.setImageResource(item.itemIcon)
            icon.scaleType = ImageView.ScaleType.CENTER
            cell.addView(icon, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            val badge = TextView(context)
            badge.setTextColor(Color.WHITE)
            badge.textSize = 10f
            badge.gravity = Gravity.CENTER
            badge.visibility = View.GONE
            cell.addView(badge, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
            cell.setOnClickListener { onItemTapped(index) }
            addView(cell, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            itemViews.add(icon)
            badges.add(badge)
        }
        if (items.size < 2) addCentreButton()
        select(currentIndex)
    }

    private fun addCentreButton() {
        val button = ImageView(context)
        button.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Color.WHITE) }
        button.scaleType = ImageView.ScaleType.CENTER
        if (!centreIconColorFilter) button.clearColorFilter()
        button.setOnClickListener { listener?.onCentreButtonClick(it) }
        addView(button, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        centreButton = button
    }

    private fun onItemTapped(index: Int) {
        if (index == currentIndex) {
            listener?.onItemReselected(index, items[index].itemName)
        } else {
            select(index)
            listener?.onItemClick(index, items[index].itemName)
        }
    }

    private fun select(index: Int) {
        currentIndex = index
        itemViews.forEachIndexed { i, view -> view.alpha = if (i == index) 1f else 0.5f }
    }

    /** Selects tab [index] as a tap would, without calling the listener. */
    fun changeCurrentItem(index: Int) {
        if (index < 0 || index >= items.size) return
        if (itemViews.isEmpty()) currentIndex = index else select(index)
    }

    /** Shows [count] on tab [index]'s badge in [color]. */
    fun showBadgeAtIndex(index: Int, count: Int, color: Int) {
        val badge = badges.getOrNull(index) ?: return
        badge.text = if (count > 99) "99+" else count.toString()
        badge.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(color) }
        badge.visibility = View.VISIBLE
    }

    fun hideBadgeAtIndex(index: Int) {
        badges.getOrNull(index)?.visibility = View.GONE
    }

    companion object {
        private const val KEY_INDEX = "space_navigation_current_index"
    }
}
