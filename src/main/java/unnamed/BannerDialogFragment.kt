package unnamed

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.mivitra.coastcabdriver.R

/**
 * The promotion banners of the home screen, one at a time, with previous/next and close. A tap on
 * the image opens the banner's link when actions are enabled.
 */
class BannerDialogFragment : DialogFragment() {

    interface Listener {
        fun onPrevious()
        fun onNext()
        fun onClose()
    }

    private var listener: Listener? = null
    private var actionEnabled = true
    private var shownAt = 0L
    private var pending: Array<Any?>? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setActionEnabled(enabled: Boolean) {
        actionEnabled = enabled
    }

    /** Restarts the time the current banner has been on screen. */
    fun resetTimer() {
        shownAt = SystemClock.elapsedRealtime()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.banner_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.onClick(view.findViewById(R.id.btnBannerPrevious)) { listener?.onPrevious() }
        ViewUtils.onClick(view.findViewById(R.id.btnBannerNext)) { listener?.onNext() }
        ViewUtils.onClick(view.findViewById(R.id.btnBannerClose)) {
            dismiss()
            listener?.onClose()
        }
        pending?.let { bindBanner(it[0] as String?, it[1] as Banner, it[2] as Int, it[3] as Int) }
    }

    /** Shows banner [index] of [count], its image at [path]. */
    fun bindBanner(path: String?, banner: Banner, count: Int, index: Int) {
        val root = view
        if (root == null) {
            pending = arrayOf(path, banner, count, index)
            return
        }
        pending = null
        resetTimer()
        val image = root.findViewById<ImageView>(R.id.imvBanner)
        Glide.with(requireContext()).load(path).into(image)
        root.findViewById<TextView>(R.id.tvBannerIndex).text = "${index + 1}/$count"
        ViewUtils.onClick(image) { handleBannerClick(path, banner, count, index) }
        root.findViewById<View>(R.id.btnBannerPrevious).visibility = if (index > 0) View.VISIBLE else View.INVISIBLE
        root.findViewById<View>(R.id.btnBannerNext).visibility = if (index < count - 1) View.VISIBLE else View.INVISIBLE
    }

    /** Opens the link of the tapped banner, when actions are enabled and it has one. */
    fun handleBannerClick(url: String?, banner: Banner?, count: Int, index: Int) {
        if (!actionEnabled || url.isNullOrEmpty() || activity == null) return
        ViewUtils.buildDeeplinkIntent(url, requireActivity())?.let { startActivity(it) }
    }
}
