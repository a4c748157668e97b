/*
 * Shows the chat's quick replies in a popup over the keyboard area, sized to the keyboard once it
 * is measured. observeKeyboard installs a layout listener that tracks whether the keyboard is open
 * and how tall it is. showWhenReady shows the popup at once if the keyboard is open; otherwise it
 * sets pendingShow, and the listener shows the popup on the next layout with the keyboard open.
 * Without observeKeyboard, keyboardOpen stays false and showWhenReady only records the request.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import com.mivitra.coastcabdriver.R

/**
 * The quick replies of the chat, shown in place of the keyboard like VoiceRecordPopup: a tap on a
 * text sends it through [onSelect].
 */
class TemplatePopup(
    private val rootView: View,
    private val messages: List<String>,
    private val onSelect: (String) -> Unit
) : PopupWindow(rootView.context) {

    interface SoftKeyboardListener {
        fun onKeyboardOpened(keyboardSize: Int)
        fun onKeyboardClosed()
    }

    private val context: Context = rootView.context
    private var keyboardOpen = false
    private var pendingShow = false
    private var softKeyboardListener: SoftKeyboardListener? = null

    init {
        val list = ListView(context)
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, messages)
        list.setOnItemClickListener { _, _, position, _ -> onSelect(messages[position]) }
        contentView = list
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Until the keyboard is measured, the height comes from the keyboard_height dimension.
        height = context.resources.getDimension(R.dimen.keyboard_height).toInt()
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    /** Follows the keyboard: the popup takes the keyboard's height, and [showWhenReady] waits for it. */
    fun observeKeyboard() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val size = Point()
                windowManager.defaultDisplay.getSize(size)
                val screenHeight = context.resources.displayMetrics.heightPixels
                // The keyboard counts as open when the visible frame is over 100 px shorter than
                // the screen: a screen of 2000 with a frame 1200 tall gives 800, so the keyboard
                // is open.
                if (screenHeight - (r.bottom - r.top) > 100) {
                    // The display height minus the frame's bottom: 2000 - 1200 = 800 px.
                    val keyboardHeight = size.y - r.bottom
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = keyboardHeight
                    // onKeyboardOpened fires only on the change from closed to open.
                    if (!keyboardOpen) softKeyboardListener?.onKeyboardOpened(keyboardHeight)
                    keyboardOpen = true
                    if (pendingShow) {
                        showPopup()
                        pendingShow = false
                    }
                } else {
                    keyboardOpen = false
                    // Unlike the open case, this fires on every layout while the keyboard is
                    // closed.
                    softKeyboardListener?.onKeyboardClosed()
                }
            }
        })
    }

    fun isKeyboardOpen(): Boolean = keyboardOpen

    fun showPopup() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    fun showWhenReady() {
        // A pending show is cleared only after the listener has shown the popup.
        if (keyboardOpen) showPopup() else pendingShow = true
    }

    fun setSoftKeyboardListener(listener: SoftKeyboardListener) {
        softKeyboardListener = listener
    }
}
