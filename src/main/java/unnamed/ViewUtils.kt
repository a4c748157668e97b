/*
 * Holds the small helpers the screens share, as static entry points that Java callers can use:
 * visibility and click setup, text watching, resource lookups, marker bitmaps, link intents,
 * coroutine wrappers, bottom-sheet callbacks, dialogs, toasts and one loading spinner. Many
 * methods are other names that forward to a single implementation, so a change to that
 * implementation changes every alias. Each dialog path checks canShow, so a null or finishing
 * activity gets no dialog and no callback. The only state is loadingDialog, which showLoading and
 * hideLoading share.
 */
package unnamed

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mivitra.coastcabdriver.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * View, dialog and small coroutine helpers shared by the screens.
 */
object ViewUtils {

    /**
     * The spinner from showLoading, kept so that hideLoading can dismiss it from any caller; null
     * when none is up. Because it lives in an object, there is one for the whole process.
     */
    private var loadingDialog: Dialog? = null

    // ---- visibility ----

    @JvmStatic
    fun show(view: View?) {
        // A null view is ignored here and in hide and invisible, so callers may pass a view that
        // their layout does not contain.
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun visible(view: View?) = show(view)

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun gone(view: View?) = hide(view)

    /** Puts an empty-result label back to its hidden start state. */
    @JvmStatic
    fun reset(view: View?) = hide(view)

    @JvmStatic
    fun invisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    /**
     * Only a TextView changes; any other view, or null, is left as it is. The flag is added with
     * or, so the paint's other flags remain.
     */
    @JvmStatic
    fun underline(view: View?) {
        (view as? TextView)?.let { it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG }
    }

    // ---- clicks ----

    @JvmStatic
    fun onClick(view: View?, action: (View) -> Unit) {
        // A view holds one click listener, so this replaces whatever listener was set before.
        view?.setOnClickListener { action(it) }
    }

    @JvmStatic
    fun setOnClick(view: View?, action: (View) -> Unit) = onClick(view, action)

    @JvmStatic
    fun setClickListener(view: View?, action: (View) -> Unit) = onClick(view, action)

    @JvmStatic
    fun setOnClickListener(view: View?, action: (View) -> Unit) = onClick(view, action)

    @JvmStatic
    fun click(view: View?, action: (View) -> Unit) = onClick(view, action)

    @JvmStatic
    fun clickView(view: View?, action: (View) -> Unit) = onClick(view, action)

    /**
     * Both flags are cleared. A later onClick sets clickable again, because
     * View.setOnClickListener makes the view clickable.
     */
    @JvmStatic
    fun disableClick(view: View?) {
        view?.isEnabled = false
        view?.isClickable = false
    }

    // ---- text ----

    @JvmStatic
    fun onTextChanged(textView: TextView?, action: (String) -> Unit) {
        // Each call adds another watcher and the earlier ones keep running, so calling this twice
        // on one field runs both actions on every edit.
        textView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after every change with the full current text, or an empty string when the
                // Editable is null.
                action(s?.toString() ?: "")
            }
        })
    }

    @JvmStatic
    fun setOnTextChanged(textView: TextView?, action: (String) -> Unit) = onTextChanged(textView, action)

    @JvmStatic
    fun setTextChangeListener(textView: TextView?, action: (String) -> Unit) = onTextChanged(textView, action)

    @JvmStatic
    fun setTextChangedListener(textView: TextView?, action: (String) -> Unit) = onTextChanged(textView, action)

    @JvmStatic
    fun addTextChangedListener(textView: TextView?, action: (String) -> Unit) = onTextChanged(textView, action)

    @JvmStatic
    fun afterTextChanged(textView: TextView?, action: (String) -> Unit) = onTextChanged(textView, action)

    // ---- resources ----

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    @JvmStatic
    fun getColorCompat(context: Context, colorRes: Int): Int = getColor(context, colorRes)

    @JvmStatic
    fun getColorRes(context: Context, colorRes: Int): Int = getColor(context, colorRes)

    @JvmStatic
    fun getDrawable(context: Context, drawableRes: Int): Drawable? = ContextCompat.getDrawable(context, drawableRes)

    @JvmStatic
    fun getDrawableCompat(context: Context, drawableRes: Int): Drawable? = getDrawable(context, drawableRes)

    @JvmStatic
    fun getDrawableRes(context: Context, drawableRes: Int): Drawable? = getDrawable(context, drawableRes)

    @JvmStatic
    fun setTintColor(view: View?, colorRes: Int) {
        view ?: return
        // Tints the background, not the text. The colour is resolved from the view's own context
        // at the time of the call.
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(getColor(view.context, colorRes)))
    }

    @JvmStatic
    fun setBackgroundTint(view: View?, colorRes: Int) = setTintColor(view, colorRes)

    @JvmStatic
    fun setButtonColor(view: View?, colorRes: Int) = setTintColor(view, colorRes)

    @JvmStatic
    fun getStatusBarHeight(resources: Resources): Int {
        // getIdentifier gives 0 when the platform has no such dimension, and the height is then 0.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /** Converts [dp] to pixels and adds [extraPx]. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float, extraPx: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics) + extraPx).toInt()

    @JvmStatic
    fun rotate(view: View?, degrees: Float) {
        // Animates to an absolute angle over 300 ms: two calls with 180 leave the view at 180, not
        // 360.
        view?.animate()?.rotation(degrees)?.setDuration(300)?.start()
    }

    /** Flashes the row background, then calls [onDone]. */
    @JvmStatic
    suspend fun highlight(view: View, onDone: () -> Unit) {
        // The flash starts at the yellow_time colour and fades to transparent. The row ends with
        // no background colour, not with the colour it had before.
        val from = getColor(view.context, R.color.yellow_time)
        val animator = ValueAnimator.ofObject(ArgbEvaluator(), from, Color.TRANSPARENT).setDuration(1500)
        animator.addUpdateListener { view.setBackgroundColor(it.animatedValue as Int) }
        animator.start()
        // The delay matches the 1500 ms animation, so onDone runs when the fade ends. If the
        // coroutine is cancelled during the delay, onDone is not called, though the animation
        // still plays to its end.
        delay(1500)
        onDone()
    }

    /**
     * Matches case-insensitively, so "VISA" and "Visa" both give the visa icon. A null or unknown
     * brand gives the add-card icon.
     */
    @JvmStatic
    fun getCardIcon(cardType: String?): Int = when (cardType?.lowercase()) {
        "visa" -> R.drawable.ic_visa_round
        "mastercard", "master" -> R.drawable.ic_master_round
        "amex", "american express" -> R.drawable.ic_amex_round
        "jcb" -> R.drawable.ic_jcb_round
        "discover" -> R.drawable.ic_discover_round
        else -> R.drawable.ic_add_card
    }

    // ---- bitmaps ----

    @JvmStatic
    fun getBitmapFromDrawable(context: Context, drawableRes: Int): Bitmap? {
        val drawable = getDrawable(context, drawableRes) ?: return null
        // A drawable with no intrinsic size, such as a ColorDrawable that reports -1, is drawn at
        // 1 by 1 pixel, because createBitmap does not accept sizes of 0 or less.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds must be set before draw; otherwise the drawable paints into whatever bounds
        // it had before.
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    /** The marker drawable with [label] written in its upper centre. */
    @JvmStatic
    fun loadMarkerBitmap(context: Context, drawableRes: Int, label: String?): Bitmap? {
        // copy with mutable true gives a bitmap the Canvas below can draw on. The result is null
        // when the drawable id resolves to nothing.
        val bitmap = getBitmapFromDrawable(context, drawableRes)?.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        // A null or empty label returns the marker copy without text.
        if (!label.isNullOrEmpty()) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.WHITE
            paint.textAlign = Paint.Align.CENTER
            // Text size follows the marker width: a marker 100 px wide gets 40 px text.
            paint.textSize = bitmap.width / 2.5f
            // drawText takes y as the baseline, so at half the height the label sits just above
            // the centre line. With CENTER alignment, x is the label's midpoint.
            Canvas(bitmap).drawText(label, bitmap.width / 2f, bitmap.height / 2f, paint)
        }
        return bitmap
    }

    @JvmStatic
    fun createNumberedMarker(context: Context, drawableRes: Int, number: Int): Bitmap? =
        loadMarkerBitmap(context, drawableRes, number.toString())

    /**
     * A null number gives a null label, so the marker comes back without text.
     */
    @JvmStatic
    fun loadBitmap(context: Context, drawableRes: Int, number: Int?): Bitmap? =
        loadMarkerBitmap(context, drawableRes, number?.toString())

    @JvmStatic
    fun preloadImage(activity: Activity, path: String?, onReady: () -> Unit) {
        // Both listener methods return false, so Glide goes on with its usual handling. onReady
        // runs only when the image has loaded; a failed load never calls it.
        Glide.with(activity).load(path).listener(object : com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable> {
            override fun onException(e: Exception?, model: String?, target: com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable>?, isFirstResource: Boolean): Boolean = false
            override fun onResourceReady(resource: com.bumptech.glide.load.resource.drawable.GlideDrawable?, model: String?, target: com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                onReady()
                return false
            }
        }).preload()
    }

    // ---- intents ----

    /** An intent that opens [url] in whatever app handles it. */
    @JvmStatic
    fun buildIntent(url: String?, context: Context): Intent {
        var link = url?.trim() ?: ""
        if (link.isNotEmpty() && !link.contains("://")) link = "http://$link"
        return Intent(Intent.ACTION_VIEW, Uri.parse(link))
    }

    @JvmStatic
    fun intentForUrl(url: String?, context: Context): Intent = buildIntent(url, context)

    @JvmStatic
    fun createLinkIntent(url: String?, context: Context): Intent = buildIntent(url, context)

    /**
     * The app's own deep link `<scheme>://wallet?type=<walletType>` opens the wallets screen; any
     * other link opens in the app that handles it. Null when there is no link.
     */
    @JvmStatic
    fun buildDeeplinkIntent(url: String?, context: Context): Intent? {
        if (url.isNullOrEmpty()) return null
        val uri = Uri.parse(url.trim())
        // The app's own scheme is this literal with its underscore removed. A link in that scheme
        // never reaches buildIntent.
        val ownScheme = "coastcab_d".replace("_", "")
        if (uri.scheme == ownScheme) {
            // wallet is the only host handled. Any other host in the app's own scheme gives null,
            // the same result as an empty url. The type value is passed on as it is, and is null
            // when the link has none.
            return when (uri.host) {
                "wallet" -> Intent().setClassName(context, "com.ralvalix.driver.ui.wallets.ListWalletsActivity")
                    .putExtra("type", uri.getQueryParameter("type"))
                else -> null
            }
        }
        // The untrimmed url is passed on; buildIntent trims it itself.
        return buildIntent(url, context)
    }

    @JvmStatic
    fun getDeeplinkIntent(url: String?, context: Context): Intent? = buildDeeplinkIntent(url, context)

    @JvmStatic
    fun parseDeepLink(url: String?, context: Context): Intent? = buildDeeplinkIntent(url, context)

    /** Opens the store page of [packageId]. */
    @JvmStatic
    fun getLaunchIntent(packageId: String, activity: Activity): Intent {
        // A market: link needs an installed store app to handle it. When resolveActivity finds
        // none, the web page of the store is used instead.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageId"))
        return if (market.resolveActivity(activity.packageManager) != null) market
        else Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageId"))
    }

    @JvmStatic
    fun toQueryMap(items: Map<String, Any?>): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // Null values are dropped: {a=1, b=null} gives {a=1}.
        for ((k, v) in items) if (v != null) map[k] = v
        return map
    }

    // ---- coroutines ----

    /** Runs [call]; a thrown failure gives null, unless the calling coroutine was cancelled. */
    @JvmStatic
    suspend fun <T> safeApiCall(call: suspend () -> T?): T? = try {
        call()
    } catch (e: Throwable) {
        // When the coroutine has been cancelled, ensureActive throws CancellationException, so the
        // cancellation still travels up. Any other throwable becomes null.
        currentCoroutineContext().ensureActive()
        null
    }

    @JvmStatic
    suspend fun <T> awaitResult(call: suspend () -> T?): T? = safeApiCall(call)

    @JvmStatic
    fun <T> launch(scope: CoroutineScope, call: suspend () -> T, onSuccess: (T) -> Unit, onError: ((Throwable) -> Unit)? = null) {
        scope.launch {
            // Everything that call throws is caught, CancellationException included, and passed to
            // onError; with no onError it is dropped. onSuccess runs outside the try, so an
            // exception it throws does not reach onError.
            val result = try {
                call()
            } catch (e: Throwable) {
                onError?.invoke(e)
                return@launch
            }
            onSuccess(result)
        }
    }

    @JvmStatic
    fun <T> launchRequest(
        scope: CoroutineScope,
        call: suspend () -> T,
        onSuccess: (T) -> Unit,
        onComplete: (() -> Unit)?,
        onError: (Throwable) -> Unit
    ) {
        // Unlike launch above, onSuccess runs inside the try, so its exceptions also reach
        // onError. onComplete runs after either outcome, and also when the coroutine is cancelled.
        scope.launch {
            try {
                val result = call()
                onSuccess(result)
            } catch (e: Throwable) {
                onError(e)
            } finally {
                onComplete?.invoke()
            }
        }
    }

    // ---- bottom sheets ----

    @JvmStatic
    fun addBottomSheetCallback(behavior: BottomSheetBehavior<*>?, onState: (Int) -> Unit) {
        // Each call adds one more callback and this code never removes any, so calling it twice on
        // the same behavior reports each state change twice. A null behavior is ignored.
        behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                onState(newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    @JvmStatic
    fun addStateCallback(behavior: BottomSheetBehavior<*>?, onState: (Int) -> Unit) = addBottomSheetCallback(behavior, onState)

    @JvmStatic
    fun addStateChangedListener(behavior: BottomSheetBehavior<*>?, onState: (Int) -> Unit) = addBottomSheetCallback(behavior, onState)

    @JvmStatic
    fun onStateChanged(behavior: BottomSheetBehavior<*>?, onState: (Int) -> Unit) = addBottomSheetCallback(behavior, onState)

    /**
     * A BottomSheetDialog with no content yet; the caller sets its view.
     */
    @JvmStatic
    fun createBottomSheetDialog(context: Context): BottomSheetDialog = BottomSheetDialog(context)

    @JvmStatic
    fun newBottomSheetDialog(context: Context): BottomSheetDialog = createBottomSheetDialog(context)

    // ---- dialogs ----

    @JvmStatic
    fun createDialogBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)

    @JvmStatic
    fun createAlertBuilder(context: Context): AlertDialog.Builder = createDialogBuilder(context)

    @JvmStatic
    fun createAlertDialogBuilder(context: Context): AlertDialog.Builder = createDialogBuilder(context)

    @JvmStatic
    fun newDialogBuilder(context: Context): AlertDialog.Builder = createDialogBuilder(context)

    @JvmStatic
    fun newAlertDialogBuilder(context: Context): AlertDialog.Builder = createDialogBuilder(context)

    @JvmStatic
    fun alertBuilder(context: Context): AlertDialog.Builder = createDialogBuilder(context)

    /**
     * Every dialog checks this first: with no activity, or one that is finishing, nothing is
     * shown.
     */
    private fun canShow(activity: Activity?): Boolean = activity != null && !activity.isFinishing

    /** A one-button message. With [isFinished] it cannot be dismissed without pressing OK. */
    @JvmStatic
    @JvmOverloads
    fun showMessage(
        activity: Activity?,
        message: String?,
        cancelable: Boolean = false,
        isFinished: Boolean = false,
        callback: (() -> Unit)? = null
    ) {
        // isFinished overrides cancelable: cancelable true with isFinished true still gives a
        // dialog that back and outside taps cannot close.
        if (!canShow(activity)) return
        AlertDialog.Builder(activity!!)
            .setMessage(message ?: "")
            .setCancelable(cancelable && !isFinished)
            .setPositiveButton(R.string.ok) { d, _ ->
                d.dismiss()
                // callback runs only on OK. Closing a cancelable dialog with back never calls it.
                callback?.invoke()
            }
            .show()
    }

    @JvmStatic
    fun showMessage(activity: Activity?, messageRes: Int, cancelable: Boolean) {
        activity ?: return
        // Goes through the String overload, where the finishing check and the empty-message
        // default apply.
        showMessage(activity, activity.getString(messageRes), cancelable)
    }

    @JvmStatic
    fun showMessage(activity: Activity?, messageRes: Int, titleRes: Int, cancelable: Boolean, callback: (() -> Unit)?) {
        if (!canShow(activity)) return
        // Here cancelable is used exactly as given; this overload has no isFinished.
        val builder = AlertDialog.Builder(activity!!).setMessage(messageRes).setCancelable(cancelable)
        // A titleRes of 0 means the dialog has no title.
        if (titleRes != 0) builder.setTitle(titleRes)
        builder.setPositiveButton(R.string.ok) { d, _ ->
            d.dismiss()
            callback?.invoke()
        }.show()
    }

    @JvmStatic
    fun showMessageRes(activity: Activity?, messageRes: Int, cancelable: Boolean) = showMessage(activity, messageRes, cancelable)

    @JvmStatic
    fun showError(activity: Activity?, messageRes: Int, cancelable: Boolean) = showMessage(activity, messageRes, cancelable)

    @JvmStatic
    fun showErrorMessage(activity: Activity?, messageRes: Int, cancelable: Boolean) = showMessage(activity, messageRes, cancelable)

    @JvmStatic
    fun showInfoMessage(activity: Activity?, messageRes: Int, cancelable: Boolean) = showMessage(activity, messageRes, cancelable)

    @JvmStatic
    fun showSuccessMessage(activity: Activity?, message: String?, cancelable: Boolean) = showMessage(activity, message, cancelable)

    /**
     * Never cancelable, so back cannot close it and the callback is reached through OK.
     */
    @JvmStatic
    fun showInfo(activity: Activity?, messageRes: Int, callback: () -> Unit) =
        showMessage(activity, messageRes, 0, false, callback)

    @JvmStatic
    fun showTitledMessage(activity: Activity?, titleRes: Int, message: String?) {
        if (!canShow(activity)) return
        AlertDialog.Builder(activity!!).setTitle(titleRes).setMessage(message ?: "")
            .setPositiveButton(R.string.ok, null).show()
    }

    @JvmStatic
    fun showNote(activity: Activity?, titleRes: Int, note: String?) = showTitledMessage(activity, titleRes, note)

    @JvmStatic
    fun showDialog(activity: Activity?, titleRes: Int, message: String?) = showTitledMessage(activity, titleRes, message)

    /** A message with OK; [callback] runs on OK. */
    @JvmStatic
    @JvmOverloads
    fun showAlert(activity: Activity?, message: String?, cancelable: Boolean = true, callback: (() -> Unit)? = null) =
        showMessage(activity, message, cancelable, false, callback)

    /** A message with a positive and a negative button; [callback] runs on the positive one. */
    @JvmStatic
    fun showAlert(activity: Activity?, message: String?, positiveRes: Int?, negativeRes: Int?, callback: (() -> Unit)?) =
        confirm(activity, message, positiveRes ?: R.string.ok, negativeRes ?: R.string.cancel, true, callback, null)

    @JvmStatic
    fun showAlert(activity: Activity?, messageRes: Int, positiveRes: Int, cancelable: Boolean, callback: (() -> Unit)?) {
        activity ?: return
        // The second button is always Cancel, which only closes the dialog. callback runs on the
        // button labelled by positiveRes.
        confirm(activity, activity.getString(messageRes), positiveRes, R.string.cancel, cancelable, callback, null)
    }

    @JvmStatic
    @JvmOverloads
    fun showAlertRes(activity: Activity?, messageRes: Int, titleRes: Int = 0, cancelable: Boolean = false, callback: (() -> Unit)? = null) =
        showMessage(activity, messageRes, titleRes, cancelable, callback)

    @JvmStatic
    @JvmOverloads
    fun showResAlert(activity: Activity?, messageRes: Int, callback: (() -> Unit)? = null) =
        showMessage(activity, messageRes, 0, true, callback)

    @JvmStatic
    @JvmOverloads
    fun showDialog(activity: Activity?, messageRes: Int, callback: (() -> Unit)? = null) {
        activity ?: return
        // OK runs callback, while Cancel and back only close the dialog.
        confirm(activity, activity.getString(messageRes), R.string.ok, R.string.cancel, true, callback, null)
    }

    /** [config]'s second button names the action, which [callback] runs; its first closes the question (My trips' cancel and overtime). */
    @JvmStatic
    fun showDialog(activity: Activity?, messageRes: Int, config: ConfirmDialogConfig?, callback: (() -> Unit)?) {
        activity ?: return
        // callback is passed as onCancel, so it runs on the negative button, which
        // config.negativeText labels. The positive button only closes the dialog.
        showConfigDialog(activity, activity.getString(messageRes), config, callback, null)
    }

    @JvmStatic
    fun showDialog(activity: Activity?, message: String?, positiveRes: Int?, negativeRes: Int?, callback: (() -> Unit)?) =
        showAlert(activity, message, positiveRes, negativeRes, callback)

    /**
     * Not cancelable, so only a button closes the dialog: OK runs positiveAction and Cancel runs
     * negativeAction. negativeAction comes before positiveAction in the parameter list.
     */
    @JvmStatic
    fun showConfirm(
        activity: Activity?,
        message: String?,
        negativeAction: (() -> Unit)? = null,
        positiveAction: (() -> Unit)? = null
    ) = confirm(activity, message, R.string.ok, R.string.cancel, false, positiveAction, negativeAction)

    /**
     * Cancelable. Back and Cancel close the dialog without running anything.
     */
    @JvmStatic
    fun showConfirm(activity: Activity?, message: String?, positiveAction: () -> Unit) =
        confirm(activity, message, R.string.ok, R.string.cancel, true, positiveAction, null)

    @JvmStatic
    @JvmOverloads
    fun showConfirmDialog(activity: Activity?, messageRes: Int, positiveRes: Int = R.string.ok, onConfirm: () -> Unit) {
        activity ?: return
        confirm(activity, activity.getString(messageRes), positiveRes, R.string.cancel, true, onConfirm, null)
    }

    @JvmStatic
    @JvmOverloads
    fun showConfirmDialog(activity: Activity?, message: String?, config: ConfirmDialogConfig? = null, onConfirm: () -> Unit) =
        showConfigDialog(activity, message, config, null, onConfirm)

    /** [config]'s button texts (a string id or the text itself) replace OK and Cancel. */
    @JvmStatic
    fun showConfigDialog(activity: Activity?, message: String?, config: ConfirmDialogConfig?, onCancel: (() -> Unit)?, onConfirm: (() -> Unit)?) {
        if (!canShow(activity)) return
        AlertDialog.Builder(activity!!)
            .setMessage(message ?: "")
            .setPositiveButton(label(activity, config?.positiveText, R.string.ok)) { d, _ ->
                d.dismiss()
                onConfirm?.invoke()
            }
            .setNegativeButton(label(activity, config?.negativeText, R.string.cancel)) { d, _ ->
                d.dismiss()
                onCancel?.invoke()
            }
            .show()
    }

    /**
     * An Int is read as a string id, any CharSequence is used as it is, and anything else, null
     * included, falls back to defaultRes.
     */
    private fun label(context: Context, text: Any?, defaultRes: Int): CharSequence = when (text) {
        is Int -> context.getString(text)
        is CharSequence -> text
        else -> context.getString(defaultRes)
    }

    @JvmStatic
    fun showQuestionDialog(activity: Activity?, messageRes: Int, onYes: () -> Unit) {
        activity ?: return
        // Yes runs onYes; No only closes the dialog.
        confirm(activity, activity.getString(messageRes), R.string.yes, R.string.no, true, onYes, null)
    }

    @JvmStatic
    fun showSettingDialog(activity: Activity?, messageRes: Int, positiveRes: Int, cancelable: Boolean, onSetting: () -> Unit) {
        activity ?: return
        // positiveRes labels the button that runs onSetting. cancelable decides whether back can
        // close the dialog without running it.
        confirm(activity, activity.getString(messageRes), positiveRes, R.string.cancel, cancelable, onSetting, null)
    }

    private fun confirm(
        activity: Activity?,
        message: String?,
        positiveRes: Int,
        negativeRes: Int,
        cancelable: Boolean,
        positive: (() -> Unit)?,
        negative: (() -> Unit)?,
        titleRes: Int = 0
    ) {
        // positive or negative runs after the dialog is dismissed. Closing a cancelable dialog
        // with back runs neither.
        if (!canShow(activity)) return
        val builder = AlertDialog.Builder(activity!!)
            .setMessage(message ?: "")
            .setCancelable(cancelable)
            .setPositiveButton(positiveRes) { d, _ ->
                d.dismiss()
                positive?.invoke()
            }
            .setNegativeButton(negativeRes) { d, _ ->
                d.dismiss()
                negative?.invoke()
            }
        // A titleRes of 0 leaves the dialog without a title.
        if (titleRes != 0) builder.setTitle(titleRes)
        builder.show()
    }

    // ---- toasts ----

    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context?, message: String?, isLong: Boolean = false) {
        // A null context shows nothing; a null message shows an empty toast.
        context ?: return
        Toast.makeText(context, message ?: "", if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context?, messageRes: Int, isLong: Boolean) {
        context ?: return
        showToast(context, context.getString(messageRes), isLong)
    }

    @JvmStatic
    fun showToastRes(context: Context?, messageRes: Int, isLong: Boolean) = showToast(context, messageRes, isLong)

    @JvmStatic
    fun showToastResource(context: Context?, messageRes: Int, isLong: Boolean) = showToast(context, messageRes, isLong)

    @JvmStatic
    fun showInfoToast(context: Context?, messageRes: Int, isLong: Boolean) = showToast(context, messageRes, isLong)

    @JvmStatic
    fun showToastMessage(context: Context?, message: String?, isLong: Boolean) = showToast(context, message, isLong)

    @JvmStatic
    fun showSnackBar(context: Context?, message: String?, isLong: Boolean) = showToast(context, message, isLong)

    @JvmStatic
    fun showSnackBar(context: Context?, messageRes: Int, isLong: Boolean) = showToast(context, messageRes, isLong)

    // ---- loading ----

    @JvmStatic
    fun showLoading(activity: Activity?) {
        if (!canShow(activity)) return
        // Only one spinner is shown at a time. A call while one is showing returns at once, so a
        // single hideLoading closes it after repeated calls.
        if (loadingDialog?.isShowing == true) return
        val dialog = Dialog(activity!!)
        dialog.setCancelable(false)
        // The content is just a ProgressBar, and the dialog is not cancelable, so back does not
        // close it; only hideLoading does.
        dialog.setContentView(ProgressBar(activity), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The window background is transparent, so only the spinner appears over the screen.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog = dialog
        dialog.show()
    }

    @JvmStatic
    fun hideLoading() {
        try {
            // dismiss can throw IllegalArgumentException when the activity's window is already
            // gone; that case is caught and ignored.
            loadingDialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            // the window is already gone with its activity
        }
        // Set to null whatever happened above, so the next showLoading always builds a new dialog.
        loadingDialog = null
    }

    @JvmStatic
    fun dismissLoading() = hideLoading()

    @JvmStatic
    fun dismissProgress() = hideLoading()

    // ---- misc ----

    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = a.equals(b, ignoreCase = true)

    /** Layout passes are left to the views; kept for callers that ask for a relayout. */
    @JvmStatic
    fun resetLayout() {
    }
}
