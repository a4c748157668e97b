/*
 * Bottom-anchored popup with record, send and delete buttons and an elapsed-time label.
 * observeKeyboard installs a layout listener that measures the keyboard, resizes the popup, tracks
 * open or closed state and notifies an optional SoftKeyboardListener. showWhenReady shows the
 * popup at once if the keyboard is known to be open; otherwise it sets pendingShow for that
 * listener to consume, so observeKeyboard must run first for a deferred show to happen. Button
 * clicks drive a 60-second countdown and pass an empty string to the given callbacks.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mivitra.coastcabdriver.R

/**
 * Всплывающее окно записи голосового сообщения (удалить / отправить / записать),
 * подстраивается под высоту клавиатуры.
 */
class VoiceRecordPopup(
    private val rootView: View,
    private val listenerRecord: (String?) -> Unit,
    private val listenerSend: (String?) -> Unit,
    private val listenerDelete: (String?) -> Unit
) : PopupWindow(rootView.context), ViewPager.OnPageChangeListener {

    /**
     * onKeyboardOpened fires only on a closed-to-open transition, because keyboardOpen is checked
     * before it is set; onKeyboardClosed fires on every layout pass that finds the keyboard
     * closed.
     */
    interface SoftKeyboardListener {
        fun onKeyboardOpened(keyboardHeight: Int)
        fun onKeyboardClosed()
    }

    private val context: Context = rootView.context
    private lateinit var btnDelete: ImageView
    private lateinit var btnSend: ImageView
    private lateinit var btnRecord: ImageView
    private lateinit var tvTime: TextView
    private var keyboardHeight: Int = 0
    /**
     * Only ever set to true or false, so the non-null assertion in the layout listener holds.
     */
    private var pendingShow: Boolean? = false
    /**
     * Guards the record button so a second tap cannot start another countdown until send, delete
     * or resetButtons clears it.
     */
    private var recording: Boolean = false

    private var countdownTimer: CountDownTimer? = null

    private var softKeyboardListener: SoftKeyboardListener? = null
    private var keyboardOpen: Boolean = false

    init {
        // Inflation also binds the lateinit views and click handlers, so it must come before any
        // use of them.
        contentView = inflateContent()
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // Starts as width = MATCH_PARENT and height = keyboard_height. Once the keyboard is
        // measured it becomes full width with the keyboard's height.
        setDimensions(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimension(R.dimen.keyboard_height).toInt())
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    fun observeKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = windowManager.getDefaultDisplay()
                val size = Point()
                display.getSize(size)
                val visibleBottom = size.y
                rootView.getWindowVisibleDisplayFrame(r)
                // Screen height minus the visible frame height; a value above 100 px counts as an
                // open keyboard. Example: a 2000 px screen with the frame spanning 0 to 1200 gives
                // 800, and keyboardHeight is 2000 minus 1200, also 800.
                val heightDiff = getScreenHeight() - (r.bottom - r.top)
                if (heightDiff > 100) {
                    keyboardHeight = visibleBottom - r.bottom
                    // PopupWindow applies a new width and height when the popup is next shown or
                    // updated.
                    setDimensions(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight)
                    if (!isKeyboardOpen() && softKeyboardListener != null) {
                        softKeyboardListener!!.onKeyboardOpened(keyboardHeight)
                    }
                    setKeyboardOpen(true)
                    // A deferred show from showWhenReady runs once, then the flag is cleared.
                    if (pendingShow!!) {
                        showPopup()
                        pendingShow = false
                    }
                } else {
                    setKeyboardOpen(false)
                    if (softKeyboardListener != null) {
                        softKeyboardListener!!.onKeyboardClosed()
                    }
                }
            }
        })
    }

    fun showPopup() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    fun showWhenReady() {
        if (keyboardOpen) {
            showPopup()
        } else {
            pendingShow = true
        }
    }

    private fun startCountdown() {
        // Runs for 60 s with 1 s ticks; the label shows elapsed time, so 45000 ms remaining
        // becomes 15000 ms, formatted as mm:ss.
        countdownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvTime.text = TimeFormatter.format(60000 - millisUntilFinished, "mm:ss")
            }

            // Nothing happens at the limit, so recording stays true until delete or send is
            // tapped.
            override fun onFinish() {
            }
        }
        countdownTimer!!.start()
    }

    @SuppressLint("InflateParams")
    fun inflateContent(): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null parent the root's layout params are not applied, hence the lint suppression.
        val view = inflater.inflate(R.layout.messages_record_view, null, false)
        btnDelete = view.findViewById<ImageView>(R.id.imvDelete)
        btnSend = view.findViewById<ImageView>(R.id.imvSend)
        btnRecord = view.findViewById<ImageView>(R.id.imvRecord)
        tvTime = view.findViewById<TextView>(R.id.tvTime)
        // Delete and send differ only in which callback receives the empty string; both cancel the
        // countdown and return to the idle look.
        ViewUtils.setOnClick(btnDelete) {
            listenerDelete("")
            countdownTimer?.cancel()
            resetButtons()
        }
        ViewUtils.setOnClick(btnSend) {
            listenerSend("")
            countdownTimer?.cancel()
            resetButtons()
        }
        // updateButtons runs while recording is still false, so it takes its else branch, which
        // shows delete and send; flipping the flag first would redraw the idle look instead.
        ViewUtils.setOnClick(btnRecord) {
            if (!recording) {
                listenerRecord("")
                updateButtons()
                startCountdown()
                recording = !recording
            }
        }
        return view
    }

    private fun getScreenHeight(): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.getDefaultDisplay()
        // With no display the metrics stay zero, so heightDiff goes negative and the keyboard
        // reads as closed.
        if (display != null) {
            display.getMetrics(displayMetrics)
        }
        return displayMetrics.heightPixels
    }

    /**
     * Restores the idle state and clears recording so the record button works again.
     */
    fun resetButtons() {
        ViewUtils.hide(btnDelete)
        ViewUtils.hide(btnSend)
        tvTime.setText(context.getText(R.string.record))
        tvTime.setTextColor(ViewUtils.getColor(context, R.color.red_3))
        btnRecord.setImageResource(R.drawable.ic_recorder)
        countdownTimer?.cancel()
        recording = false
    }

    fun isKeyboardOpen(): Boolean {
        return keyboardOpen
    }

    /**
     * The recording-true branch draws the same idle look as resetButtons, without cancelling the
     * timer or clearing the flag.
     */
    private fun updateButtons() {
        if (recording) {
            ViewUtils.hide(btnDelete)
            ViewUtils.hide(btnSend)
            tvTime.setText(context.getText(R.string.record))
            tvTime.setTextColor(ViewUtils.getColor(context, R.color.red_3))
            btnRecord.setImageResource(R.drawable.ic_recorder)
        } else {
            ViewUtils.show(btnDelete)
            ViewUtils.show(btnSend)
            tvTime.setTextColor(ViewUtils.getColor(context, R.color.txt_color_blue))
            btnRecord.setImageResource(R.drawable.ic_recording)
        }
    }

    fun setKeyboardOpen(keyboardOpen: Boolean) {
        this.keyboardOpen = keyboardOpen
    }

    fun setSoftKeyboardListener(listener: SoftKeyboardListener) {
        this.softKeyboardListener = listener
    }

    private fun setDimensions(width: Int, height: Int) {
        this.width = width
        this.height = height
    }
    /**
     * The ViewPager page callbacks have empty bodies.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

}
