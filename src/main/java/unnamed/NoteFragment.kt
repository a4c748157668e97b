/*
 * Shows one injected Instruction either as a single full-screen image or as a row of thumbnails
 * above its text, and opens a thumbnail in a detail view that can be pinch-zoomed and dragged.
 * onViewCreated picks the mode and creates the gesture detectors last. The detectors only move the
 * detail image when the host passes touches into handleTouchEvent. showImageDetail and
 * showInstructions switch between the two layouts, and onBackPressed uses fullImageShown and the
 * detail image's visibility to undo that switch. Glide loads every image into ImageLoadTarget,
 * which hides the matching progress view once the bitmap arrives.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

class NoteFragment @Inject constructor() : BaseFragment<NoteViewModel>() {

    @Inject
    @JvmField
    var note: Instruction? = null

    private var scale = 1.0f
    private var scaleDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null
    private var imageUrls: ArrayList<String> = ArrayList(3)
    private var fullImageShown = false

    /**
     * In full-image mode this returns false and changes no views. When a thumbnail's detail is
     * open, it restores the thumbnail row and text and consumes the press. Otherwise the base
     * class decides.
     */
    override fun onBackPressed(): Boolean {
        return if (fullImageShown) {
            return false
        } else if (requireView().findViewById<ImageView>(ViewIds.imvImageDetail).isShown) {
            requireView().findViewById<View>(ViewIds.llImages).show()
            showInstructions()
            return true
        } else super.onBackPressed()
    }

    private fun initGestureDetectors() {
        scaleDetector = ScaleGestureDetector(activity, PinchZoomListener())
        gestureDetector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {

            // These hold the offset between the finger's screen position and the image's current
            // translation, so a new drag continues from where the image sits instead of jumping.
            // For example, translationX 50 and a touch at rawX 300 give startX 250, and moving the
            // finger to 320 sets translationX to 70.
            var startX = 0f
            var startY = 0f

            override fun onDown(e: MotionEvent): Boolean {
                startX = e.rawX - requireView().findViewById<ImageView>(ViewIds.imvImageDetail).translationX
                startY = e.rawY - requireView().findViewById<ImageView>(ViewIds.imvImageDetail).translationY
                return true
            }


            // Position comes from absolute raw coordinates minus the offset, not from the distance
            // deltas, so rounding errors do not build up over a long drag.
            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

                val x = e2.rawX - startX
                val y = e2.rawY - startY
                requireView().findViewById<ImageView>(ViewIds.imvImageDetail).translationX = x
                requireView().findViewById<ImageView>(ViewIds.imvImageDetail).translationY = y

                requireView().findViewById<ImageView>(ViewIds.imvImageDetail).invalidate()
                return true
            }
        })
    }

    /**
     * A URL starting with "http" (which also covers "https") is used as is. Anything else, such as
     * "/img/a.png", is appended to the view model's baseUrl, so viewModel must be set before this
     * runs.
     */
    private fun loadImage(url: String, target: ImageView, progressBar: View?) {

        // Relative paths are resolved against the server base URL
        val imageUrl = if (url.startsWith("http")) url else "${viewModel!!.baseUrl}$url"

        Glide.with(context)
            .load(imageUrl)
            .asBitmap()
            .into(ImageLoadTarget(target, progressBar))
    }

    @SuppressLint("InflateParams")
    private fun renderImageList() {
        // The container is emptied before refilling so repeated calls do not duplicate thumbnails.
        // Each item gets weight 1, so the row width is split evenly, with a 20-pixel end margin.
        if (imageUrls.isNotEmpty()) {

            requireView().findViewById<View>(ViewIds.llImages).show()
            requireView().findViewById<LinearLayout>(ViewIds.llImages).removeAllViews()

            for (url in imageUrls) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                params.marginEnd = 20
                // The item is inflated without a parent, which is why the lint check is
                // suppressed, so its layout params are set explicitly below.
                val imgLayout = layoutInflater.inflate(R.layout.note_image_item, null, false)
                val imvNote = imgLayout.findViewById<ImageView>(R.id.imvNote)
                val pbImage = imgLayout.findViewById<View>(R.id.pbImage)
                imgLayout.layoutParams = params
                loadImage(url, imvNote, pbImage)

                requireView().findViewById<LinearLayout>(ViewIds.llImages).addView(imgLayout)

                // Each listener captures its own url, so tapping a thumbnail opens exactly that
                // image.
                imgLayout.setOnClick {
                    showImageDetail(url)
                }
            }
        } else requireView().findViewById<View>(ViewIds.llImages).hide()
    }

    /**
     * This reverses showImageDetail for the text and detail views. The thumbnail row is re-shown
     * separately by onBackPressed.
     */
    private fun showInstructions() {
        requireView().findViewById<View>(ViewIds.ns_instruction).show()
        requireView().findViewById<View>(ViewIds.imvImageDetail).hide()
        requireView().findViewById<View>(ViewIds.pbImageDetail).hide()
        setSubtitle(getString(R.string.items_to_get))
    }

    /**
     * The progress bar is shown here and hidden by ImageLoadTarget when the bitmap is ready.
     */
    private fun showImageDetail(imageUrl: String) {
        requireView().findViewById<View>(ViewIds.ns_instruction).hide()
        requireView().findViewById<View>(ViewIds.llImages).hide()
        requireView().findViewById<View>(ViewIds.imvImageDetail).show()
        requireView().findViewById<View>(ViewIds.pbImageDetail).show()
        setSubtitle("")
        loadImage(imageUrl, requireView().findViewById(ViewIds.imvImageDetail), requireView().findViewById(ViewIds.pbImageDetail))
    }

    /**
     * Every event goes to both detectors, so a pinch and a drag can act together. Before
     * initGestureDetectors runs, both detectors are null and events are dropped.
     */
    fun handleTouchEvent(event: MotionEvent?) {
        if (event == null) return

        scaleDetector?.onTouchEvent(event)
        gestureDetector?.onTouchEvent(event)
    }

    override fun getLayoutId() = R.layout.note_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // With no note, this returns before the detectors are created, so touches never move or
        // zoom anything.
        val instruction = note ?: return
        val imageUrl = instruction.urlChat
        if (!imageUrl.isNullOrEmpty()) {
            // A non-empty urlChat takes precedence over images and content, and this flag makes
            // back presses return false.
            fullImageShown = true
            showImageDetail(imageUrl)
        } else {
            val urls = instruction.images
            if (!urls.isNullOrEmpty()) {
                // The list is replaced rather than appended to, so rendering shows only this
                // instruction's images.
                imageUrls.clear()
                imageUrls.addAll(urls)
                renderImageList()
            }
            val content = instruction.content
            if (!content.isNullOrEmpty()) {
                val tvInst = requireView().findViewById<TextView>(ViewIds.tvInstruction)
                tvInst.text = instruction.content
            }
        }

        initGestureDetectors()

    }

    inner class PinchZoomListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scale is changed only here and is never reset, so a zoom level carries over to the
            // next image opened. For example, scale 8 with a factor of 1.5 gives 12, which is
            // clamped to 10.
            scale *= detector.scaleFactor

            // Don't let the object get too small or too large.
            scale = Math.max(0.1f, Math.min(scale, 10.0f))
            view?.findViewById<ImageView>(ViewIds.imvImageDetail)?.scaleX = scale
            view?.findViewById<ImageView>(ViewIds.imvImageDetail)?.scaleY = scale
            return true
        }
    }

    /**
     * Only the success callback is overridden. The progress view is optional because the caller
     * may pass null.
     */
    internal class ImageLoadTarget(private val imageView: ImageView, private val progress: View?) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(bitmap: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
            imageView.setImageBitmap(bitmap)
            progress?.hide()
        }
    }
}
