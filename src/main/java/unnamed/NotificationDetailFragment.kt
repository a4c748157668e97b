/*
 * Shows one inbox notification's detail (title, date and content in a WebView) and offers deleting
 * it from the options menu. The notification is either injected into the fragment or, failing
 * that, taken from the host NotificationDetailActivity, and fromActivity records which source was
 * used. onViewCreated marks unread items read, asks the view model for content and subscribes to
 * its LiveData streams. Content updates drive showContent, notification updates close the screen,
 * and counts go out as bus events.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import unnamed.Header
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class NotificationDetailFragment @Inject constructor() : BaseFragment<NotificationDetailViewModel>() {
    @JvmField
    @Inject
    var notification: Notification? = null

    @JvmField
    @Inject
    var contentId: String? = null
    /**
     * True only when no notification was injected and the host activity supplied one; it selects
     * what delete receives and whether handleNotification posts a delete event.
     */
    private var fromActivity = false
    /**
     * Whichever notification onViewCreated found; when set, showContent takes title and date from
     * it rather than from the content.
     */
    private var currentNotification: Notification? = null
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        val deleteItem = menu.findItem(R.id.actionDelete)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionDelete) {
            // Deletion runs only after the user confirms, and contentId is passed with the
            // notification in both branches; the item counts as handled, while every other item
            // returns false.
            ViewUtils.showConfirmDialog(requireActivity(), getString(R.string.message_confirm_delete_notification_detail), ConfirmDialogConfig(
                positiveText = R.string.yes,
                negativeText = R.string.cancel
            )) {
                // delete the notification
                if (fromActivity) {
                    // Takes the notification from the host activity, the same source onViewCreated
                    // used when fromActivity was set.
                    viewModel?.delete((activity as NotificationDetailActivity).notification, contentId)
                } else {
                    viewModel?.delete(notification, contentId)
                }
            }
            return true
        }
        return false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setHeader(requireView().findViewById<Header>(ViewIds.header))
        // This load is independent of the notification branches below, so with both a contentId
        // and a notification, loadContent is called twice.
        if (!contentId.isNullOrEmpty()) {
            viewModel!!.loadContent(contentId)
        }
        if (notification != null) {
            val current = notification
            // Only unread items are marked read; this injected path posts no
            // NotificationReadEvent, unlike the activity path.
            if (!current!!.isRead) {
                viewModel?.markAsRead(current)
            }
            viewModel?.loadContent(current.contentId)
            currentNotification = current
        } else {
            // When the activity has no notification either, fromActivity stays false and
            // currentNotification stays null, so showContent falls back to the content's own title
            // and date.
            val activity = activity as NotificationDetailActivity
            val current = activity.notification
            if (current != null) {
                fromActivity = true
                if (!current.isRead) {
                    viewModel?.markAsRead(current)
                    getBus().post(NotificationReadEvent(current))
                }
                viewModel!!.loadContent(current.contentId!!)
                currentNotification = current
            }
        }
        // Observers are tied to viewLifecycleOwner, so they stop when this view is destroyed.
        viewModel?.deleteRequests?.observe(viewLifecycleOwner) { deleteNotification() }
        viewModel?.unreadUpdates?.observe(viewLifecycleOwner) { getBus().post(BadgeCountEvent(it)) }
        // A null update finishes the activity directly; a non-null one goes to handleNotification,
        // which also finishes it.
        viewModel?.notificationUpdates?.observe(viewLifecycleOwner) { it: Notification? ->
            if (it != null) {
                handleNotification(it)
            } else {
                activity?.finish()
            }
        }
        viewModel?.contentUpdates?.observe(viewLifecycleOwner ) { content: InboxMessage? ->
            if (content == null) {
                activity?.finish()
            } else {
                showContent(content)
            }
        }
        // Only a true value shows the server-unavailable message; false leaves the screen as it
        // is.
        viewModel!!.serverUnavailable.observe(viewLifecycleOwner) { b: Boolean? ->
            if (b!!) {
                activity?.let { ViewUtils.showMessage(it, R.string.error_server_unavailable, false) }
            }
        }
    }

    override fun getLayoutResId(): Int
        = R.layout.notification_detail_frag

    private fun handleNotification(notification: Notification) {
        // A delete event is posted only for an injected notification, but the activity is finished
        // either way.
        if (!fromActivity) {
            // item not store before => just delete from storage
            getBus().post(NotificationDeleteEvent(notification))
        }
        activity?.finish()
    }

    /**
     * Publishes the view model's unread count as the new badge count.
     */
    private fun deleteNotification() {
        // update badge
        getBus().post(BadgeCountEvent(viewModel?.unreadCount!!))
    }

    private fun showContent(content: InboxMessage?) {
        // Header text prefers the notification found at startup over the loaded content.
        if (currentNotification != null) {
            val tvTitle = requireView().findViewById<TextView>(ViewIds.tvTitle)
            tvTitle.setText(currentNotification!!.subject)
            val tvDate = requireView().findViewById<TextView>(ViewIds.tvDate)
            // The stored date string is parsed and reformatted using the view model's 24-hour
            // setting.
            tvDate.setText(DateUtils.formatDate(DateUtils.parseDate(currentNotification!!.createdDate!!),viewModel?.use24HourFormat!!))
        } else if (content != null) {
            val tvTitle = requireView().findViewById<TextView>(ViewIds.tvTitle)
            tvTitle.setText(content.subject)
            val tvDate = requireView().findViewById<TextView>(ViewIds.tvDate)
            tvDate.setText(DateUtils.formatDate(DateUtils.parseDate(content.createdDate!!),viewModel?.use24HourFormat!!))
        }
        // With no content the header may still be filled, but the WebView is left untouched.
        if (content == null) {
            return
        }
        // Content types starting with "link" load a remote URL. Everything else is inline HTML,
        // loaded as it is: with no base URL the WebView does not apply the encoding argument.
        if (content.contentType.startsWith("link")) {
            requireView().findViewById<WebView>(ViewIds.wvContent).loadUrl(content.url!!)
        } else {
            requireView().findViewById<WebView>(ViewIds.wvContent).loadDataWithBaseURL(null, content.inboxContent!!, "text/html", "base64", null)
        }
        // Encoding, JavaScript and the link handler are set after the load call, each on the same
        // WebView looked up again by id.
        requireView().findViewById<WebView>(ViewIds.wvContent).settings.setDefaultTextEncodingName("utf-8")
        requireView().findViewById<WebView>(ViewIds.wvContent).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(ViewIds.wvContent).webViewClient = object : WebViewClient() {
            // Each clicked URL is trimmed and turned into an intent; a non-null intent is started
            // and true stops the WebView loading it, while null returns false so the WebView loads
            // it itself. An ACTION_VIEW intent also closes this screen.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val trimmedUrl = if (url == null) null else url.trim()
                val intent = ViewUtils.buildIntent(trimmedUrl, requireActivity())
                if (intent != null) {
                    startActivity(intent)
                    if (intent.action == Intent.ACTION_VIEW) {
                        activity?.finish()
                    }
                    return true
                }
                return false
            }
        }
    }
}
