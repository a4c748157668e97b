package unnamed

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.AppActivity2
import com.squareup.otto.Bus
import java.lang.reflect.ParameterizedType

/**
 * Base of the app's fragments. The view model is the one of class VM kept by the host activity,
 * built by the activity's factory, so a fragment and its activity share it when the activity's
 * class is the fragment's or extends it. Fragments name their layout through one of getLayoutId,
 * getLayoutResId or getLayoutRes.
 */
abstract class BaseFragment<VM : ViewModel> : Fragment() {

    private var cachedViewModel: VM? = null

    /** Set by a host that shows several pages of one view model class (the history tabs): each page keeps its own. */
    internal var ownViewModel = false

    open fun getLayoutId(): Int = getLayoutResId()

    open fun getLayoutResId(): Int = getLayoutRes()

    open fun getLayoutRes(): Int = 0

    private val host: AppActivity2<*>?
        get() = activity as? AppActivity2<*>

    @Suppress("UNCHECKED_CAST")
    private fun viewModelClass(): Class<VM>? {
        var type: Class<*>? = javaClass
        while (type != null && type != BaseFragment::class.java) {
            val generic = type.genericSuperclass
            if (generic is ParameterizedType && generic.rawType == BaseFragment::class.java) {
                val argument = generic.actualTypeArguments[0]
                return (if (argument is ParameterizedType) argument.rawType else argument) as? Class<VM>
            }
            type = type.superclass
        }
        return null
    }

    @get:JvmName("getViewModelValue")
    val viewModel: VM?
        get() {
            cachedViewModel?.let { return it }
            val activity = host ?: return null
            val cls = viewModelClass() ?: return null
            // A page of a screen whose view model extends the page's class shares the screen's.
            val shared = activity.getViewModel()
            if (!ownViewModel && cls.isInstance(shared)) return cls.cast(shared).also { cachedViewModel = it }
            return ViewModelProvider(if (ownViewModel) this else activity, activity.viewModelFactory)[cls].also {
                cachedViewModel = it
                (it as? AppViewModel)?.onContextAttached(activity)
            }
        }

    val presenter: VM?
        get() = viewModel

    val vm: VM?
        get() = viewModel

    fun getBaseViewModel(): VM? = viewModel

    fun getViewModel(): VM? = viewModel

    fun getBus(): Bus = (requireActivity() as AppActivity2<*>).bus

    @get:JvmName("busValue")
    val bus: Bus
        get() = getBus()

    val eventBus: Bus
        get() = getBus()

    /** Shows the host's up arrow on its action bar. */
    fun setupToolbar() {
        (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = getLayoutId()
        return if (layout != 0) inflater.inflate(layout, container, false)
        else super.onCreateView(inflater, container, savedInstanceState)
    }

    /** The fragment's @Subscribe methods hear the host's bus while its view exists. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppActivity2<*>)?.bus?.register(this)
    }

    override fun onDestroyView() {
        (activity as? AppActivity2<*>)?.bus?.unregister(this)
        super.onDestroyView()
    }

    /**
     * Lets the host ask whether this fragment consumed the back press.
     */
    open fun onBackPressed(): Boolean = false

    open fun handleBackPressed(): Boolean = onBackPressed()

    /**
     * A blocking fragment swallows the activity's back press.
     */
    open fun isBlocking(): Boolean = false

    fun requestLocation(callback: (Location?) -> Unit) {
        host?.requestLocation { callback(it) }
    }

    fun setTitle(title: CharSequence) {
        activity?.title = title
    }

    /** The host's title, as setTitle sets it. */
    var headerTitle: String?
        get() = activity?.title?.toString()
        set(value) {
            activity?.title = value
        }

    /** Shows a close (X) icon in place of the host's up arrow, or the up arrow again. */
    fun showCloseIcon(show: Boolean) {
        (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar
            ?.setHomeAsUpIndicator(if (show) android.R.drawable.ic_menu_close_clear_cancel else 0)
    }

    fun setSubtitle(subtitle: CharSequence) {
        host?.setSubtitle(subtitle)
    }

    fun showKeyboard(view: View) {
        host?.showKeyboard(view)
    }

    fun hideKeyboard() {
        host?.hideKeyboard()
    }

    fun showLoading() {
        (viewModel as? AppViewModel)?.showLoading()
    }

    fun hideLoading() {
        (viewModel as? AppViewModel)?.hideLoading()
    }

    fun handleClick(view: View?, action: () -> Unit) {
        view?.setOnClickListener { action() }
    }

    /** Redraws the host's options menu once the screen's data is bound. */
    fun refreshUi() {
        activity?.invalidateOptionsMenu()
    }

    /**
     * Shows the view model's loading and errors while the view lives. A host that holds the same
     * view model already shows them, so nothing is added then.
     */
    fun observeStates() {
        val model = viewModel as? AppViewModel ?: return
        val hostActivity = host ?: return
        if (hostActivity.viewModel === model) return
        model.loadingState.observe(viewLifecycleOwner) { if (it == true) hostActivity.showLoadingDialog() else hostActivity.dismissLoading() }
        model.errorState.observe(viewLifecycleOwner) { if (it != null) showDefaultError() }
    }

    /** The message for a failure the screen has no own text for. */
    fun showDefaultError() {
        ViewUtils.showError(activity, R.string.error_server_unavailable, false)
    }
}
