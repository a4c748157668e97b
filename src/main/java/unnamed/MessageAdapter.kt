/*
 * Builds each chat row from a recycled or newly inflated message_item view. The message text picks
 * the row's kind: a photo link, a voice link or plain text. Only one view per row gets a click
 * listener, and a row whose unsent status is shown takes taps on its time label instead. The
 * adapter holds one MediaPlayer for voice clips and replaces it on each play.
 */
package unnamed

import android.app.Activity
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.mivitra.coastcabdriver.R
import java.text.DateFormat
import java.util.Date

/**
 * The conversation of the chat screen: the driver's messages on the right, the other side's on
 * the left. A photo link shows the photo, a voice link plays on tap, and a text opens in full
 * through [onOpen]. A message of the driver that is still unsent (status 2) is sent again on tap.
 */
class MessageAdapter(
    private val activity: Activity,
    private val fragment: MessagesFragment,
    private val viewModel: MessagesViewModel,
    private val isAirline: Boolean,
    private val onOpen: (ChatMessage) -> Unit
) : ArrayAdapter<ChatMessage>(activity, 0) {

    /**
     * The voice clip now playing, if any; play releases it before starting another, so two clips
     * never overlap.
     */
    private var player: MediaPlayer? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.message_item, parent, false)
        val message = getItem(position)!!
        val text = message.message ?: ""
        val row = view.findViewById<LinearLayout>(R.id.llMessage)
        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        val imvImage = view.findViewById<ImageView>(R.id.imvImage)
        val tvTime = view.findViewById<TextView>(R.id.tvTime)

        row.gravity = if (message.isSender) Gravity.END else Gravity.START
        tvMessage.setBackgroundColor(ViewUtils.getColor(activity, if (message.isSender) R.color.blue_30 else R.color.green_30))

        // Recycled rows keep the listeners of the message shown before, so both are cleared before
        // the branch below sets its own.
        tvMessage.setOnClickListener(null)
        imvImage.setOnClickListener(null)
        when {
            isImage(text) -> {
                tvMessage.visibility = View.GONE
                imvImage.visibility = View.VISIBLE
                Glide.with(activity).load(text).into(imvImage)
                imvImage.setOnClickListener { onOpen(message) }
            }
            isVoice(text) -> {
                imvImage.visibility = View.GONE
                tvMessage.visibility = View.VISIBLE
                tvMessage.text = activity.getString(R.string.pay_voice_message)
                tvMessage.setOnClickListener { play(text) }
            }
            else -> {
                imvImage.visibility = View.GONE
                tvMessage.visibility = View.VISIBLE
                tvMessage.text = text
                tvMessage.setOnClickListener { onOpen(message) }
            }
        }

        // The time is read as a number of epoch milliseconds; a missing or non-numeric value such
        // as "abc" leaves the label empty.
        val time = message.time?.toLongOrNull()?.let { DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(it)) } ?: ""
        // For the driver's unsent message the "not sent" label takes the time's place, and tapping
        // it hands the message to the fragment's resendMessage.
        if (message.isSender && message.status == 2) {
            tvTime.text = activity.getString(R.string.pay_not_sent)
            tvTime.setOnClickListener { fragment.resendMessage(message) }
        } else {
            tvTime.text = time
            tvTime.setOnClickListener(null)
        }
        return view
    }

    private fun play(url: String) {
        player?.release()
        player = MediaPlayer().apply {
            try {
                setDataSource(url)
                setOnPreparedListener { it.start() }
                // The player clears the field only while it is still the current one, so a
                // finishing older player does not drop a newer one.
                setOnCompletionListener { it.release(); if (player === it) player = null }
                prepareAsync()
            } catch (e: Exception) {
                release()
            }
        }
    }

    private fun isImage(text: String) = text.startsWith("http") &&
        listOf(".png", ".jpg", ".jpeg", ".webp", ".gif").any { text.lowercase().endsWith(it) }

    private fun isVoice(text: String) = text.startsWith("http") &&
        listOf(".m4a", ".m4p", ".mp4", ".aac", ".3gp", ".mp3").any { text.lowercase().endsWith(it) }
}
