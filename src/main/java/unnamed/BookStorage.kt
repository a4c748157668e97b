/*
 * Posts events on an Otto bus and shows Android notifications for bookings, trips, chats, queues,
 * wallets, calls, location advice and job offers. Many methods pick between two paths: when the
 * app is in the foreground they post an event or start an activity, and otherwise they post a
 * notification. Most plain messages go through showNotification, which wraps the intent in a
 * PendingIntent and posts it with the tag "direct_tag". Fixed numeric ids are used where a later
 * call must cancel or replace the notification, and hash codes of the payload are used elsewhere.
 * Job offers use custom RemoteViews filled by setRemoteViews2 and are expired by RxJava timers,
 * whose consumers delete stale books and cancel the notification. The companion object's timers,
 * pending ids and shown flags are shared by every instance and are also changed by those timer
 * consumers.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ralvalix.driver.BaseApplication
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.dispatchinggroup.DispatchGroupActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.ralvalix.driver.ui.voip.CallActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.library.LifecycleTracker
import com.squareup.otto.Bus
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.random.Random
import org.json.JSONObject
import org.linphone.core.Call

/**
 * Built by injection. The activity-start and notification calls take their context from
 * getContext2, which prefers BaseApplication.getAppContext() over the injected context.
 * lifecycleTracker decides whether the background or foreground path runs.
 */
class BookStorage @Inject constructor(
    private val context: Context,
    private val bus: Bus,
    private val lifecycleTracker: LifecycleTracker
) {
    /**
     * This state is static, so every BookStorage instance shares it. NewJobTimeoutConsumer also
     * changes it through removeBookId and clearNotificationsIfIdle.
     */
    companion object {
        /**
         * Set when the connection-error notification is posted and reset only by
         * clearErrorNotification, so at most one such notification is shown until that reset.
         */
        private var errorNotificationShown = false
        /**
         * Stops showLocationAdvice from posting again. It is reset by a status of 1 or by
         * setLocationAdviceShown(false).
         */
        private var locationAdviceShown = false
        /**
         * Holds the timer of the latest direct offer from showNewBookNotification. Each offer
         * overwrites the reference, and cancelTimer disposes only the timer stored here.
         */
        private var pendingOfferTimer: Disposable? = null
        /**
         * Maps each book id to the timeout of its group offer from showNewJobNotification, so
         * cancelTimerFor can stop one offer's timer without touching the others.
         */
        private var timerNewJobs: HashMap<String, Disposable> = HashMap()
        /**
         * Ids of new-job offers still waiting for their timeout. A repeated offer replaces its
         * pending id, so each id appears once.
         */
        private var bookIds: ArrayList<String> = ArrayList()
        /**
         * Set only when showNewBookNotification posts an offer while the app is in the background,
         * and cleared by cancelTimer.
         */
        private var currentBookId: String? = null

        fun getCurrentBookId(): String? {
            return currentBookId
        }

        fun setCurrentBookId(bookId: String?) {
            currentBookId = bookId
        }

        /**
         * Returns the shared list itself, so any change a caller makes to it changes the pending
         * ids used by clearNotificationsIfIdle.
         */
        fun getBookIds(): ArrayList<String> {
            return bookIds
        }

        /**
         * Removes the first matching entry. A null or unknown id leaves the list unchanged.
         */
        fun removeBookId(bookId: String?) {
            bookIds.remove(bookId)
        }

        /**
         * Clears currentBookId even when no timer exists. A timer that has already fired or been
         * disposed is left alone. Group-offer timers in timerNewJobs are not affected.
         */
        fun cancelTimer() {
            currentBookId = null
            pendingOfferTimer?.let {
                if (!it.isDisposed) it.dispose()
            }
        }

        /**
         * Drops and disposes only this book's timer. The id stays in bookIds and the posted
         * notification stays until something else removes them.
         */
        fun cancelTimerFor(bookId: String) {
            val disposable = timerNewJobs.remove(bookId)
            disposable?.let {
                if (!it.isDisposed) it.dispose()
            }
        }

        fun setLocationAdviceShown(shown: Boolean) { locationAdviceShown = shown }
        /**
         * Acts only once no group offer is pending. NewJobTimeoutConsumer calls this after
         * removing its id, so the ringtone stops when the last offer expires and keeps playing
         * while others wait.
         */
        fun clearNotificationsIfIdle() {
            if (bookIds.isEmpty()) {
                RingtonePrefs.decreaseNumberBook()
                RingtonePrefs.stopRingTone()
            }
        }
    }

    /**
     * Posts TripAddedEvent, then a notification that opens the schedule detail. A missing tripId
     * is passed as an empty string. The notification id is book.hashCode(), so a book with the
     * same hash replaces the earlier notification.
     */
    fun showScheduleNotification(book: Book) {
        bus.post(TripAddedEvent(book))
        val intent = ScheduleDetailActivity
            .createIntent(getContext2(), book.tripId ?: "", 1).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        showNotification(book.hashCode(), book.msg, intent)
    }

    /**
     * The same intent is used twice: it becomes the notification's content intent, and it is also
     * started at once, so the user sees the screen and keeps the notification.
     */
    fun showBookEventNotification(book: Book) {
        val event = BookEvent(book)
        bus.post(event)
        val intent = MainActivity.launcher.getIntent(context, false)
        intent.putExtra("event", event)
        showNotification(book.hashCode(), book.msg, intent)
        context.startActivity(intent)
    }

    /**
     * Posts the event and a notification only. Unlike showBookEventNotification, no activity is
     * started.
     */
    fun showBookNotification(book: Book) {
        val event = BookEvent(book)
        bus.post(event)
        val intent = Intent(getContext2(), MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        intent.putExtra("event", event)
        showNotification(book.hashCode(), book.msg, intent)
    }

    fun showTripDetailNotification(book: Book) {
        val event = BookEvent(book)
        bus.post(event)
        val intent = TripDetailActivity.createIntent(getContext2(), event.book.bookId)
        showNotification(book.hashCode(), book.msg, intent)
    }

    /**
     * msg is written into the book before the event is posted, so subscribers see the new message.
     * The status-2 event is sent only when showIndicator is explicitly false; null sends nothing.
     * No notification is posted. BooksActivity is started directly, and a null bookId throws at
     * the !! below.
     */
    fun showBooksNotification(showIndicator: Boolean?, book: Book, msg: String) {
        book.msg = msg
        val event = BookEvent(book)
        bus.post(event)
        if (showIndicator != null && !showIndicator) {
            bus.post(BooksStatusEvent().apply { status = 2 })
        }
        val context = getContext2()
        val intent = BooksActivity.getIntentWithEvent(context, book.bookId!!, msg, event).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        context.startActivity(intent)
    }

    /**
     * Runs only in the background and only once until clearErrorNotification resets the flag. A
     * type of -1 picks the cannot-connect text, and any other value picks the no-connection text.
     * The fixed id 7568 lets clearErrorNotification cancel this notification.
     */
    fun showConnectionError(type: Int) {
        if (!errorNotificationShown && !lifecycleTracker.isAppForeground()) {
            errorNotificationShown = true
            val ctx = getContext2()
            val error = if (type == -1) {
                ctx.getString(R.string.error_can_not_connect)
            } else {
                ctx.getString(R.string.error_no_connection)
            }

            val notifyIntent = Intent(ctx, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // A random request code keeps this PendingIntent from matching one held by another
            // notification, which FLAG_CANCEL_CURRENT would otherwise cancel and so break the
            // older notification's tap.
            val intent = PendingIntent.getActivity(getContext2(), Random.nextInt(), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.setBigContentTitle(getContext2().getString(R.string.app_name))
            bigTextStyle.bigText(error)
            val builder = NotificationCompat.Builder(getContext2(), QUpService.CHANNEL_ID)
            builder.setTicker(error)
            builder.setContentTitle(getContext2().getString(R.string.app_name))
            builder.setContentText(error)
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            builder.setSmallIcon(R.drawable.ic_notify)
            builder.setAutoCancel(true)
            builder.setWhen(System.currentTimeMillis())
            builder.setSound(soundUri)
            builder.setDefaults(android.app.Notification.DEFAULT_ALL)
            builder.priority = NotificationCompat.PRIORITY_HIGH
            builder.setStyle(bigTextStyle)
            builder.setContentIntent(intent)
            // The same PendingIntent is also the full-screen intent, so on a high-priority channel
            // it can open MainActivity straight away instead of only showing a heads-up.
            builder.setFullScreenIntent(intent, true)
            val notificationManager = getContext2().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify("direct_tag", 7568, builder.build())
        }
    }

    /**
     * The model is posted first for screens that are listening. The notification then offers a
     * Continue action built by showContinueNotification.
     */
    fun showMessageNotification(model: ContinuePrompt, mess: String) {
        bus.post(model)
        showContinueNotification(mess, model)
    }

    /**
     * In the foreground, MessagesActivity is opened unless getContext2 already returns that
     * activity, and no notification is shown. In the background, the notification id is
     * bookId.hashCode(), so new messages for one booking replace its previous chat notification.
     */
    fun showChatNotification(bookId: String, msg: String, receiveMessage: ChatMessage) {
        bus.post(receiveMessage)
        val context = getContext2()
        if (AppUtils.isForeground(context)) {
            if (context !is MessagesActivity) {
                //show Messages Screen
                val intent = Intent(MessagesActivity.createIntent(context, bookId)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                context.startActivity(intent)
            }
        } else {
            val intent = Intent(MessagesActivity.createIntent(context, bookId))
            showNotification(bookId.hashCode(), msg, intent)
        }
    }

    /**
     * The target is chosen in this order: a start-trip book opens BooksActivity, a delivery opens
     * DeliveryActivity, and any other book opens TripDetailActivity. A notification is posted in
     * all three cases.
     */
    fun showFcmBookNotification(book: Book, fcm: Boolean) {
        book.isFCM = fcm
        val event = BookEvent(book)
        bus.post(event)
        val appContext = getContext2().applicationContext
        val intent = when {
            book.isStartTrip -> BooksActivity.createIntent(appContext, book.bookId!!).apply {
                putExtra("isFCM", fcm)
                // A start-trip book that did not come by FCM, or any start-trip book while the app
                // is in the foreground, also opens BooksActivity at once, in addition to the
                // notification.
                if (!fcm || lifecycleTracker.isAppForeground()) {
                    appContext.startActivity(this)
                }
            }
            book.isDelivery -> DeliveryActivity.createIntent(appContext, book).apply {
                putExtra("isFCM", fcm)
            }
            else -> TripDetailActivity.createIntent(appContext, book.bookId)
        }
        showNotification(book.hashCode(), book.msg, intent)
    }

    /**
     * In the foreground, only the bus event is sent. In the background, the model rides along as
     * an extra, and a null message shows as empty text.
     */
    fun showPopUpNotification(context: Context, response: KeyValueItem) {
        if (AppUtils.isForeground(context)) {
            bus.post(response)
        } else {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("PopUpModel", response)
            showNotification(response.id.hashCode(), response.message ?: "", intent)
        }
    }

    /**
     * loadBitmap blocks on the network. Android refuses network access on the main thread, and
     * loadBitmap catches that failure, so a call from the main thread ends up with null images and
     * a text-only notification.
     */
    fun showRichNotification(model: NotificationPayload) {
        //download big image
        val icon = loadBitmap(model.thumbnail)
        // A null or empty image URL skips the second download entirely.
        val image = if (model.image == null || model.image.isEmpty()) null else loadBitmap(model.image)
        //create notification
        buildRichNotification(model, image, icon)
    }

    /**
     * bitmap is the big image and bitmap1 is the thumbnail. Nothing is posted and no sound plays
     * when the deeplink is missing or ViewUtils.buildDeeplinkIntent returns null.
     */
    private fun buildRichNotification(rk: NotificationPayload, bitmap: Bitmap?, bitmap1: Bitmap?) {
        val linkDeeplink = rk.deeplink
        val context = getContext2()
        val intent = if (linkDeeplink != null && linkDeeplink.isNotEmpty()) {
            ViewUtils.buildDeeplinkIntent(linkDeeplink, context)
        } else null
        intent ?: return
        // campaignId is attached only when present and non-empty, so an empty campaign id adds no
        // extra.
        if (rk.campaignId != null && rk.campaignId.isNotEmpty()) {
            intent.putExtra("campaignId", rk.campaignId)
        }
        intent.putExtra("is_from_notification", true)
        val pendingIntent = PendingIntent.getActivity(context, Random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val channelId = "channel_03"
        // Only the five known sound keys switch to a bundled raw resource. A null or unknown key
        // keeps the default notification sound.
        var soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        //play sound
        when (rk.sound) {
            "noti_1" -> soundUri = Uri.parse("android.resource://" + context.packageName + "/raw/sound_1")
            "noti_2" -> soundUri = Uri.parse("android.resource://" + context.packageName + "/raw/sound_2")
            "noti_3" -> soundUri = Uri.parse("android.resource://" + context.packageName + "/raw/sound_3")
            "noti_4" -> soundUri = Uri.parse("android.resource://" + context.packageName + "/raw/sound_4")
            "noti_5" -> soundUri = Uri.parse("android.resource://" + context.packageName + "/raw/sound_5")
        }
        //play ringtone
        try {
            // The sound is played here by hand because the channel below has its sound set to
            // null. Any failure to load or play it is ignored, and the notification is still
            // posted.
            val r = RingtoneManager.getRingtone(context.applicationContext, soundUri)
            r.play()
        } catch (e: Throwable) {}

        // Channels exist only from Android O. Creating the channel on each call keeps "channel_03"
        // available before the builder below posts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(
                channelId,
                "Notification", importance)
            mChannel.description = "Rider notification"
            mChannel.setSound(null, null)
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager!!.createNotificationChannel(mChannel)
        }
        val bigPictureStyle = NotificationCompat.BigPictureStyle()
        bigPictureStyle.bigPicture(bitmap)
        // Two picture styles are built on purpose. bigPictureStyle keeps the large icon in the
        // expanded view, while bigPictureStyle1 hides it there through bigLargeIcon(null).
        val bigPictureStyle1 = NotificationCompat.BigPictureStyle()
        bigPictureStyle1.bigPicture(bitmap)
        bigPictureStyle1.bigLargeIcon(null as Bitmap?)

        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(rk.title)
        bigTextStyle.bigText(rk.body)

        val builder = NotificationCompat.Builder(context, channelId)
        builder.setTicker(rk.title)
        builder.setContentTitle(rk.title)
        builder.setContentText(rk.body)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setAutoCancel(true)
        // Only vibration comes from the defaults, because the sound is already being played by the
        // ringtone above.
        builder.setDefaults(android.app.Notification.DEFAULT_VIBRATE)
        builder.setLargeIcon(bitmap)
        builder.setContentIntent(pendingIntent)
        builder.setStyle(bigTextStyle)
        // This block runs only if the big image downloaded; otherwise the text style stays and the
        // large icon is null. For imageMode, "small" uses the thumbnail (or the image) as the icon
        // with the text style. "large" drops the icon and shows the big picture. Any other value,
        // or null, shows both, with the icon hidden when the notification is expanded.
        if (bitmap != null) {
            when (rk.imageMode?.lowercase(Locale.US)) {
                "small" -> {
                    builder.setLargeIcon(bitmap1 ?: bitmap)
                }
                "large" -> {
                    builder.setLargeIcon(null as Bitmap?)
                    builder.setStyle(bigPictureStyle)
                }
                else -> {
                    builder.setLargeIcon(bitmap1 ?: bitmap)
                    builder.setStyle(bigPictureStyle1)
                }
            }
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is the current time in milliseconds cut to an Int, so two rich notifications
        // posted at different milliseconds get different ids and both stay visible.
        notificationManager.notify("direct_tag", System.currentTimeMillis().toInt(),
            builder.build()
        )
    }

    /**
     * Builds the deeplink by removing underscores from the scheme literal and appending the wallet
     * type as a query. If no activity resolves, it falls back to an empty Intent. The message
     * shows the amount rounded through CurrencyFormatter.
     */
    fun showWalletNotification(context: Context, response: WalletBalanceResponse) {
        var deeplinkUrl = "coastcab_d".replace("_", "")
        deeplinkUrl += "://wallet?type=" + response.walletType
        val msg = context.getString(R.string.update_wallet_balance,
            CurrencyFormatter.roundNumber(response.currencyISO, response.amount))
        val intent = ViewUtils.buildDeeplinkIntent(deeplinkUrl, context) ?: Intent()
        showNotification(System.currentTimeMillis().toInt(), msg, intent)
    }

    fun postEvent(model: BookIdEvent) {
        bus.post(model)
    }

    /**
     * The event is always posted. The target depends on foreground state: MainActivity when the
     * app is in front, and LauncherActivity otherwise.
     */
    fun showDefaultNotification(context: Context, mess: String, model: GeneralNotifyEvent) {
        bus.post(model)
        val intent = if (AppUtils.isForeground(context)) {
            Intent(context, MainActivity::class.java)
        } else {
            Intent(context, LauncherActivity::class.java)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The time-based value is used as the notification id, so each call adds a new
        // notification rather than replacing one.
        val requestCode = System.currentTimeMillis().toInt()
        showNotification(requestCode, mess, intent)
    }

    fun postNotifyEvent() {
        bus.post(ReloadEvent())
    }

    /**
     * CallActivity is started immediately in the IncomingReceived state. The same intent also
     * backs an ongoing notification, which stays until cancelOngoingNotification removes it.
     */
    fun showCallNotification(msg: String, serverName: String?, name: String?) {
        val ctx = getContext2()
        val intent = CallActivity.getIntent(ctx, Call.State.IncomingReceived, serverName, name)
        ctx.startActivity(intent)
        showOngoingNotification(msg,intent, ctx)
    }

    /**
     * PendingIntents compare intents without their extras, so these three, which differ only in
     * their JoinQueueAction, each need their own random request code. The actions map 0 to the No
     * button, 1 to the Yes button and 2 to a tap on the body.
     */
    private fun showJoinQueueNotification(model: EnterQueue, msg: String) {
        val context = getContext2()
        val noIntent = MainActivity.launcher.getJoinQueueIntent(getContext2(), JoinQueueAction(model, 0))
        val pdIntentNo = PendingIntent.getActivity(context, Random.nextInt(), noIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val yesIntent = MainActivity.launcher.getJoinQueueIntent(getContext2(), JoinQueueAction(model, 1))
        val pdIntentYes = PendingIntent.getActivity(context, Random.nextInt(), yesIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val defaultIntent = MainActivity.launcher.getJoinQueueIntent(getContext2(), JoinQueueAction(model, 2))
        val pdIntentDefault = PendingIntent.getActivity(context, Random.nextInt(), defaultIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val title = context.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(msg)

        val builder = NotificationCompat.Builder(context, QUpService.CHANNEL_ID)
        builder.setTicker(msg)
        builder.setContentTitle(title)
        builder.setContentText(msg)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setAutoCancel(true)
        builder.setSound(soundUri)
        builder.setDefaults(android.app.Notification.DEFAULT_ALL)
        builder.setStyle(bigTextStyle)
        builder.addAction(android.R.color.transparent, context.getString(R.string.no), pdIntentNo)
        builder.addAction(android.R.color.transparent, context.getString(R.string.yes), pdIntentYes)
        builder.setContentIntent(pdIntentDefault)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is model.hashCode(), so a repeat prompt for an equal model replaces the one
        // already shown.
        notificationManager.notify("direct_tag", model.hashCode(), builder.build())
    }

    /**
     * ContinueAction(1) is sent by the Continue button, and ContinueAction(0) by a tap on the
     * body. Separate random request codes keep the two from collapsing into one PendingIntent.
     */
    private fun showContinueNotification(s: String, gk: ContinuePrompt) {
        val context = getContext2()
        val i1 = MainActivity.launcher.getContinueIntent(getContext2(), ContinueAction(1))
        val continueIntent = PendingIntent.getActivity(context, Random.nextInt(), i1, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val i3 = MainActivity.launcher.getContinueIntent(getContext2(), ContinueAction(0))
        val intent = PendingIntent.getActivity(context, Random.nextInt(), i3, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val title = context.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(s)

        val builder = NotificationCompat.Builder(context, QUpService.CHANNEL_ID)
        builder.setTicker(s)
        builder.setContentTitle(title)
        builder.setContentText(s)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setAutoCancel(true)
        builder.setSound(soundUri)
        builder.setDefaults(android.app.Notification.DEFAULT_ALL)
        builder.setStyle(bigTextStyle)
        builder.addAction(android.R.color.transparent, context.getString(R.string.txt_continue), continueIntent)
        builder.setContentIntent(intent)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", gk.hashCode(), builder.build())
    }

    /**
     * The notification is ongoing, so the user cannot swipe it away, and it also carries a
     * full-screen intent. The fixed id -1961529314 means each call replaces the previous one and
     * cancelOngoingNotification can remove it.
     */
    fun showOngoingNotification(msg: String, intent: Intent, ctx: Context) {
        val ongoingIntent = PendingIntent.getActivity(ctx, Random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val title = ctx.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(msg)

        val builder = NotificationCompat.Builder(ctx, QUpService.CHANNEL_ID)
        builder.setTicker(msg)
        builder.setContentTitle(title)
        builder.setContentText(msg)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setAutoCancel(true)
        builder.setOngoing(true)
        builder.setSound(soundUri)
        builder.setDefaults(android.app.Notification.DEFAULT_ALL)
        builder.setStyle(bigTextStyle)
        builder.setContentIntent(ongoingIntent)
        builder.setFullScreenIntent(ongoingIntent, true)
        val notificationManager =
            ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", -1961529314, builder.build())
    }

    /**
     * The queue state in dbSource is cleared before the event is posted, so subscribers read the
     * updated status. showToast is true only in the foreground. In the foreground, MainActivity is
     * opened unless it is already the context. In the background, a notification is posted
     * instead.
     */
    fun showKickOutNotification(model: KickOutQueue, dbSource: DBSource) {
        val context = getContext2()
        dbSource.kickOutShown = false
        dbSource.updateQueueStatus(false, null, null)
        val titleString = context.getString(R.string.kick_out_queue)
        model.showToast = AppUtils.isForeground(context)
        bus.post(model)
        if (AppUtils.isForeground(context)) {
            if (context !is MainActivity) {
                //show Main screen
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                context.startActivity(intent)
            }
        } else {
            val intent = MainActivity.launcher.getKickOutIntent(context, model)
            showNotification(model.hashCode(), titleString, intent)
        }
    }

    /**
     * The model supplies only the notification id. The activity gets a newly built AccountInfo as
     * its "CreditWalletBalance" extra, and subscribers get a NotifyEvent.
     */
    fun showCreditWalletNotification(model: CreditWalletNotify, msg: String) {
        bus.post(NotifyEvent(true, "notify"))
        val ctx = getContext2()
        val intent = Intent(ctx, CreditWalletActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        intent.putExtra("CreditWalletBalance", AccountInfo())
        showNotification(model.id.hashCode(), msg, intent)
    }

    /**
     * Builds the direct-offer notification. The fixed id 108722430 means only one direct offer is
     * shown at a time, a newer offer replaces it, and RequestTimeoutConsumer cancels it by that
     * id.
     */
    private fun showRequestNotification(ctx: Context, book: Book,
                                        manager: NotificationManager, dbSource: DBSource, fcm: Boolean) {
        val eb = dbSource.isEb(book.vehicleType)
        val mFare: Double?
        mFare = when {
            book.isShowGrossEarning() -> book.grossEarning
            book.isFounderFund -> book.fare
            else -> if (dbSource.isSettingShowFareWithoutPromoON) {
                book.totalWithoutPromo
            } else {
                book.fare
            }
        }
        val hideEta = book.isHideEta

        // Tapping the body opens DispatchActivity. is_from_notification is !fcm, so offers that
        // arrived by FCM carry false.
        val intent = PendingIntent.getActivity(ctx, Random.nextInt(),
            DispatchActivity.createIntent(ctx, book.bookId)
                .putExtra("is_from_notification", !fcm)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val acceptIntent = PendingIntent.getActivity(ctx, Random.nextInt(),
            DispatchActivity.createIntent(ctx, book.bookId)
                .putExtra("accept", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Deny is handled by QUpService through a service PendingIntent, without opening any
        // screen. The "dispatch" extra sets this deny apart from the group-offer deny intent in
        // showNewJobNotification.
        val denyIntent = PendingIntent.getService(ctx, Random.nextInt(),
            Intent(ctx, QUpService::class.java).apply {
                putExtra("bookId", book.bookId)
                putExtra("deny", true)
                putExtra("dispatch", true)
                putExtra("is_from_notification", !fcm)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            },
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val packageName = ctx.packageName
        // Three layouts are used: collapsed, heads-up and expanded. Each is filled by the same
        // setRemoteViews2 call, so all three show the same fare, pickup and buttons.
        val remoteViews = RemoteViews(packageName, R.layout.new_job_notification)
        val remoteViewsHeadUp = RemoteViews(packageName, R.layout.new_job_notification_head_up)
        val bigRemoteViews = RemoteViews(packageName, R.layout.new_job_notification_expanded)

        setRemoteViews2(book, remoteViews, eb, hideEta, mFare, ctx, dbSource, acceptIntent, denyIntent)
        setRemoteViews2(book, remoteViewsHeadUp, eb, hideEta, mFare, ctx, dbSource, acceptIntent, denyIntent)
        setRemoteViews2(book, bigRemoteViews, eb, hideEta, mFare, ctx, dbSource, acceptIntent, denyIntent)

        // The channel must exist before a notification is posted to it from Android O onward.
        QUpService.createChannel(ctx, QUpService.CHANNEL_07)
        val builder = NotificationCompat.Builder(ctx, QUpService.CHANNEL_07)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.setCustomContentView(remoteViews)
        builder.setCustomHeadsUpContentView(remoteViewsHeadUp)
        builder.setCustomBigContentView(bigRemoteViews)
        builder.setAutoCancel(true)
        builder.setOngoing(true)
        // offerInterval is in milliseconds, the same unit the timeout timer uses, so the system
        // removes the notification at about the moment the timeout runs. A null interval throws
        // here.
        builder.setTimeoutAfter(book.offerInterval!!.toLong())
        builder.setContentIntent(intent)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setGroup("rqJob")
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setDefaults(android.app.Notification.DEFAULT_VIBRATE)
        builder.setWhen(System.currentTimeMillis())

        manager.notify(
            "direct_tag",
            108722430,
            builder.build()
        )
    }

    /**
     * Fills one offer layout. The fare gets an add-on icon when the add-on price or the rush-hour
     * fee is above 0, with a null etaFare counted as 0. The accept and deny buttons receive the
     * given PendingIntents.
     */
    private fun setRemoteViews2(book: Book, remoteView: RemoteViews,
                                eb: Boolean, hide: Boolean, mFare: Double?,
                                context: Context, dbSource: DBSource,
                                acceptIntent: PendingIntent?, denyIntent: PendingIntent?) {
        val addOnPrice = book.etaFare?.addOnPrice ?: 0.0
        val rushHour = book.etaFare?.rushHourFee ?: 0.0
        if (addOnPrice > 0 || rushHour > 0) {
            remoteView.setTextViewCompoundDrawablesRelative(R.id.tvFare, R.drawable.ic_add_on_price, 0, 0, 0)
        }
        remoteView.setTextViewCompoundDrawablesRelative(R.id.tvPickUp, R.drawable.ic_pick, 0, 0, 0)
        remoteView.setTextViewCompoundDrawablesRelative(R.id.tvLogo, R.drawable.ic_notify, 0, 0, 0)
        // The fare is shown only when mFare is non-null and either the offer is a delivery or eb
        // is true with hide false. INVISIBLE keeps the view's space in the layout. For example,
        // eb=true with hide=true on a non-delivery hides the fare.
        if (mFare != null && ((eb && !hide) || book.isDelivery)) {
            remoteView.setTextViewText(R.id.tvFare, CurrencyFormatter.roundNumber(book.currencyISO, mFare))
        } else remoteView.setViewVisibility(R.id.tvFare, View.INVISIBLE)
        remoteView.setTextViewText(R.id.tvPickUp, book.pickup?.address)
        // estimate is divided by 60 and cut to whole minutes, so 450 becomes 7 minutes. The
        // distance is formatted in the unit stored in dbSource.
        remoteView.setTextViewText(
            R.id.tvDistance, context.getString(
                R.string.x_away_you,
                formatDistance(context, book.distance, dbSource.getDistanceUnit()),
                TimeUtils.formatMinutes((book.estimate / 60).toInt(), context)
            )
        )
        remoteView.setOnClickPendingIntent(R.id.tvAccept, acceptIntent)
        remoteView.setOnClickPendingIntent(R.id.tvDeny, denyIntent)
    }

    /**
     * Resetting the flag lets the next showConnectionError post again. It cancels the same fixed
     * id, 7568.
     */
    fun clearErrorNotification() {
        errorNotificationShown = false
        (getContext2().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel("direct_tag", 7568)
    }

    fun cancelOngoingNotification() {
        (getContext2().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel("direct_tag", -1961529314)
    }

    /**
     * The fixed id 3045982 makes repeated missed calls replace one another in a single
     * notification.
     */
    fun showMissedCallNotification() {
        val ctx = getContext2()
        val intent = Intent(ctx, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val msg = ctx.getString(R.string.voip_missed_call)
        showNotification(3045982, msg, intent)
    }

    /**
     * Downloads and decodes an image on the calling thread. A null or malformed URL, a network
     * error or an undecodable body all end in null, because every Throwable is caught. use closes
     * the stream, and finally always disconnects.
     */
    private fun loadBitmap(url: String?): Bitmap? {
        var mBitmap: Bitmap? = null
        try {
            val url1 = URL(url)
            val connection = url1.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                mBitmap = input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Throwable) {
        }

        return mBitmap
    }

    /**
     * Prefers the context returned by BaseApplication.getAppContext() and falls back to the
     * injected context when that is null or when the injected context is not a BaseApplication.
     * The type checks in other methods, such as is MainActivity, test whatever this returns.
     */
    private fun getContext2(): Context {
        var ctx: Context?
        if (context is BaseApplication) {
            ctx = (context as BaseApplication).getAppContext()
            if (ctx == null) ctx = context
        } else {
            ctx = context
        }
        return ctx
    }

    /**
     * In the background, a per-book notification is posted and logged. Then, in the foreground or
     * when dispatch mode is 1, DispatchGroupActivity is started through the injected context. In
     * background mode 1, both happen. Marketplace books get no event extra.
     */
    private fun showDispatchGroupNotification(
        context: Context,
        dbSource: DBSource,
        book: Book,
        fcm: Boolean
    ) {
        if (!lifecycleTracker.isAppForeground()) {
            showNewJobNotification(context, dbSource, book, fcm)
            try {
                val body = JSONObject()
                body.put("message", "book showing notification")
                body.put("fcm", fcm)
                body.put("bookId", book.bookId)
                AppLogger.log("NotificationService", "newJob", body)
            } catch (e: Throwable) {
            }
        }
        if (lifecycleTracker.isAppForeground() || dbSource.getDispatchMode() == 1) {
            val intent = DispatchGroupActivity.createIntent(this.context, book.bookId)
                if (!book.marketplace) intent.putExtra("event", BookEvent(book))
            this.context.startActivity(intent)
        }
    }

    fun isInBackground(): Boolean {
        return !lifecycleTracker.isAppForeground()
    }

    /**
     * A status of 1 clears the advice notification and resets the flag. Any other status posts the
     * advice once and ignores further calls until that reset. The fixed id 98689 ties the post to
     * the cancel.
     */
    fun showLocationAdvice(status: Int) {
        val ctx = getContext2()
        if (status == 1) { // clear any existing advice notification
            locationAdviceShown = false
            (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel("direct_tag",
                98689)
            return
        }
        if (locationAdviceShown) return

        locationAdviceShown = true
        val msg = ctx.getString(R.string.update_setting_location)

        val notifyIntent = Intent(ctx, LocationAdviceActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        val intent = PendingIntent.getActivity(getContext2(), Random.nextInt(), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(getContext2().getString(R.string.app_name))
        bigTextStyle.bigText(msg)

        val builder = NotificationCompat.Builder(getContext2(), QUpService.CHANNEL_ID)
        builder.setTicker(msg)
        builder.setContentTitle(getContext2().getString(R.string.app_name))
        builder.setContentText(msg)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.setAutoCancel(true)
        builder.setWhen(System.currentTimeMillis())
        builder.setSound(soundUri)
        builder.setDefaults(android.app.Notification.DEFAULT_ALL)
        builder.priority = NotificationCompat.PRIORITY_MAX
        builder.setStyle(bigTextStyle)
        builder.setContentIntent(intent)
        val notificationManager =
            getContext2().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.notify("direct_tag", 98689, builder.build())
    }

    /**
     * Marketplace and reservation books only post a MarketEvent. Other books post
     * GroupDispatchEvent, which throws on a null bookId, and skip the notification when the
     * current context is already a dispatch or marketplace detail screen.
     */
    fun notifyBookReceived(dbSource: DBSource, response: Book, fcm: Boolean) {
        if (response.marketplace || response.isReservation) {
            bus.post(MarketEvent(response))
        } else {
            bus.post(GroupDispatchEvent(response.bookId!!))
            val context = getContext2()
            if (context is DispatchActivity || context is MarketPlaceDetailActivity) return
            showDispatchGroupNotification(context, dbSource, response, fcm)
        }
    }

    /**
     * Posts one notification per group offer with id book.hashCode(), so several offers can be
     * visible together, unlike the single fixed-id direct offer. It also starts sound and
     * vibration and arms a per-book timeout.
     */
    fun showNewJobNotification(context: Context, dbSource: DBSource,
                               book: Book, fcm: Boolean) {
        val eb = dbSource.isEb(book.vehicleType)
        val mFare: Double?
        mFare = when {
            book.isShowGrossEarning() -> book.grossEarning
            book.isFounderFund -> book.fare
            else -> if (dbSource.isSettingShowFareWithoutPromoON) {
                book.totalWithoutPromo
            } else {
                book.fare
            }
        }
        val hideEta = book.isHideEta

        val packageName = context.packageName
        val remoteView = RemoteViews(packageName, R.layout.new_job_notification)
        val remoteViewHeadUp = RemoteViews(packageName, R.layout.new_job_notification_head_up)
        val remoteViewBig = RemoteViews(packageName, R.layout.new_job_notification_expanded)

        // Each PendingIntent gets its own random request code so the accept, deny and body
        // intents, which differ only in extras, stay distinct.
        val randomId = Random.nextInt()

        val acceptIntent = PendingIntent.getActivity(context, randomId + Random.nextInt(),
            DispatchGroupActivity.createIntent(context, book.bookId)
                .putExtra("is_from_notification", !fcm)
                .putExtra("accept", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Unlike the direct-offer deny intent, this one carries no "dispatch" extra.
        val denyIntent = PendingIntent.getService(
            context,
            randomId + Random.nextInt(),
            Intent(context, QUpService::class.java).apply {
                putExtra("bookId", book.bookId)
                putExtra("deny", true)
                putExtra("is_from_notification", !fcm)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            },
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        setRemoteViews2(book, remoteView, eb, hideEta, mFare, context, dbSource, acceptIntent, denyIntent)
        setRemoteViews2(book, remoteViewHeadUp, eb, hideEta, mFare, context, dbSource, acceptIntent, denyIntent)
        setRemoteViews2(book, remoteViewBig, eb, hideEta, mFare, context, dbSource, acceptIntent, denyIntent)

        val intent = PendingIntent.getActivity(context, randomId + Random.nextInt(),
            DispatchGroupActivity.createIntent(context, book.bookId)
                .putExtra("is_from_notification", !fcm)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        QUpService.createChannel(context, QUpService.CHANNEL_07)
        val builder =
            NotificationCompat.Builder(context, QUpService.CHANNEL_07)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.setCustomHeadsUpContentView(remoteViewHeadUp)
        builder.setCustomContentView(remoteView)
        builder.setCustomBigContentView(remoteViewBig)
        builder.setAutoCancel(true)
        builder.setOngoing(true)
        // Same millisecond interval as the timer started below. A null offerInterval throws before
        // anything is posted.
        builder.setTimeoutAfter(book.offerInterval!!.toLong())
        builder.setContentIntent(intent)
        builder.setGroup("dispatch_group")
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setDefaults(android.app.Notification.DEFAULT_VIBRATE)
        builder.setWhen(System.currentTimeMillis())
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(
            "direct_tag",
            book.hashCode(),
            builder.build()
        )

        RingtonePrefs.vibrate(context)
        RingtonePrefs.soundNewDispatchRequest(
            context,
            dbSource.savedRingtone
        )
        // This runs after the notification is already posted, so a null bookId throws with the
        // notification still visible and no timer armed.
        val bookId = book.bookId!!
        //dispose old timer
        val timer = timerNewJobs[bookId]
        if (timer != null && !timer.isDisposed) {
            timer.dispose()
            bookIds.remove(bookId)
        }
        // A pending id was removed with its timer above, so the id is held once.
        bookIds.add(bookId)
        // Fires once after offerInterval milliseconds. NewJobTimeoutConsumer then deletes the book
        // if no decision was made, drops the id and cancels this notification.
        val timerNewJob = Observable
            .timer(book.offerInterval!!.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe(NewJobTimeoutConsumer(dbSource, bookId, notificationManager, book), NewJobErrorConsumer)

        // Stored by book id so cancelTimerFor can stop this timeout when the offer is handled
        // first.
        timerNewJobs[bookId] = timerNewJob
    }

    /**
     * The Call action opens the dialer prefilled with the given number and does not place the
     * call. The Continue action and a tap on the body share one PendingIntent that opens
     * MainActivity with the event.
     */
    fun showCallTripNotification(book: Book, mobile: String?) {
        val event = BookEvent(book)
        bus.post(event)
        val ctx = getContext2()
        val intent = Intent(ctx, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("event", event)
        val continueIntent = PendingIntent.getActivity(ctx, Random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // dial the given number
        val mobileUrl = "tel: $mobile"
        val i4 = Intent(Intent.ACTION_DIAL, Uri.parse(mobileUrl))
        val callIntent = PendingIntent.getActivity(ctx, Random.nextInt(), i4, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val msg = book.msg
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(ctx.getString(R.string.app_name))
        bigTextStyle.bigText(msg)

        val builder = NotificationCompat.Builder(ctx, QUpService.CHANNEL_ID)
        builder.setTicker(msg)
        builder.setContentTitle(ctx.getString(R.string.app_name))
        builder.setContentText(msg)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.setAutoCancel(true)
        builder.setSound(soundUri)
        builder.setDefaults(android.app.Notification.DEFAULT_ALL)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setStyle(bigTextStyle)
        builder.addAction(android.R.color.transparent, ctx.getString(R.string.call), callIntent)
        builder.addAction(android.R.color.transparent, ctx.getString(R.string.continue_ride), continueIntent)
        builder.setContentIntent(continueIntent)
        val notificationManager =
            ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", book.hashCode(), builder.build())
    }

    /**
     * In the foreground, the model goes on the bus and MainActivity is shown unless it is already
     * the context. In the background, a Yes/No notification is posted instead.
     */
    fun showJoinQueueConfirm(model: EnterQueue) {
        val context = getContext2()
        val name = context.getString(R.string.confirm_join_queue, model.name)
        if (AppUtils.isForeground(context)) {
            bus.post(model)
            if (context !is MainActivity) {
                //show Main screen
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                context.startActivity(intent)
            }
        } else {
            showJoinQueueNotification(model, name)
        }
    }

    /**
     * returnCode is set to 1, and the queue info and status are saved before the model is posted,
     * so subscribers see the joined queue. showToast is true only in the foreground.
     */
    fun showForceJoinQueue(model: StatusInfo, dbSource: DBSource) {
        val context = getContext2()
        model.returnCode = 1
        dbSource.saveQueueInfo(model.queueInfo)
        dbSource.updateQueueStatus(true, model.queueInfo?.queueId,
            model.position)
        val titleString = context.getString(R.string.force_join_queue, model.queueInfo?.name)
        model.showToast = AppUtils.isForeground(context)
        bus.post(model)
        if (AppUtils.isForeground(context)) {
            if (context !is MainActivity) {
                //show Main screen
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                context.startActivity(intent)
            }
        } else {
            val intent = MainActivity.launcher.getForceJoinIntent(context, model)
            showNotification(model.hashCode(), titleString, intent)
        }
    }

    /**
     * Inbox and badge events go out first. largeImage is passed through, so showNotification
     * downloads it and switches to a picture style when the download works.
     */
    fun showNotificationDetail(notification: Notification, msg: String,
                               badge: Int, largeImage: String?) {
        bus.post(NewInboxEvent(notification))
        bus.post(BadgeCountEvent(badge))
        val intent = Intent(getContext2(), NotificationDetailActivity::class.java)
            .putExtra("new_notification", notification)
        showNotification(notification.id.hashCode(), msg, intent, largeImage)
    }

    /**
     * Gives the content intent is_from_notification=true before wrapping it. Reusing a requestCode
     * under the "direct_tag" tag replaces the notification that has that id. When largeImage is
     * null or fails to load, the text style is kept.
     */
    fun showNotification(requestCode: Int, msg: String, intent: Intent, largeImage: String? = null) {
        // The download happens before anything else and blocks the caller. A null URL returns null
        // at once through the caught exception.
        val image: Bitmap? = loadBitmap(largeImage)
        intent.putExtra("is_from_notification", true)
        val context = getContext2()
        val intent1 =
            PendingIntent.getActivity(context, Random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val title = context.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(msg)

        val builder = NotificationCompat.Builder(context, QUpService.CHANNEL_ID)
        builder.setTicker(msg)
        builder.setContentTitle(title)
        builder.setContentText(msg)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setAutoCancel(true)
        builder.setSound(soundUri)
        builder.setDefaults(android.app.Notification.DEFAULT_ALL)
        builder.setStyle(bigTextStyle)
        // A loaded image replaces the text style with a picture style. The picture also becomes
        // the large icon, which bigLargeIcon(null) hides while the notification is expanded.
        if (image != null) {
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
            bigPictureStyle.bigPicture(image)
            bigPictureStyle.bigLargeIcon(null as Bitmap?)
            builder.setLargeIcon(image)
            builder.setStyle(bigPictureStyle)
        }
        builder.setContentIntent(intent1)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", requestCode, builder.build())
    }

    /**
     * TripRemovedEvent is always posted. onlyPopup takes precedence over timeUp and uses an empty
     * Intent. timeUp opens the schedule detail. Only the remaining case also posts TripFinishEvent
     * and opens MainActivity.
     */
    fun showTripNotification(msg: String, trip: Trip, timeUp: Boolean, onlyPopup: Boolean) {
        bus.post(TripRemovedEvent())
        val ctx = getContext2()
        val notifyIntent: Intent
        when {
            onlyPopup -> {
                notifyIntent = Intent()
            }
            timeUp -> {
                notifyIntent = ScheduleDetailActivity
                    .createIntent(ctx, trip.tripId ?: "", 1)
            }
            else -> {
                bus.post(TripFinishEvent())
                notifyIntent = Intent(ctx, MainActivity::class.java)
            }
        }
        notifyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        showNotification(trip.hashCode(), msg, notifyIntent)
    }

    /**
     * The notification's intent names no component and carries only the bookId extra.
     */
    fun showBookMessageNotification(book: Book) {
        bus.post(BookEvent(book))
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("bookId", book.bookId)
        showNotification(book.hashCode(), book.msg, intent)
    }

    /**
     * receivedTime and showFare are set before canShowBook, so they change even when the book is
     * rejected. Once the book is accepted, sound and vibration play in the foreground as well as
     * the background.
     */
    fun showNewBookNotification(book: Book, dbSource: DBSource, fcm: Boolean) {
        book.receivedTime = System.currentTimeMillis()
        book.showFare = dbSource.showFare
        if (!dbSource.canShowBook(book)) return
        val context = getContext2().applicationContext
        RingtonePrefs.vibrate(context)
        RingtonePrefs.soundNewDispatchRequest(
            context,
            dbSource.savedRingtone
        )
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only in the background: the offer notification is posted and the book's updateStatus is
        // set to 5 before the event goes out. In the foreground, no notification is posted, and
        // the book is shown by DispatchActivity below.
        if (!lifecycleTracker.isAppForeground()) {
            currentBookId = book.bookId
            showRequestNotification(context, book, manager, dbSource, fcm)
            book.updateStatus = 5
            bus.post(BookEvent(book))
            try {
                val body = JSONObject()
                body.put("message", "book showing notification")
                body.put("fcm", fcm)
                body.put("bookId", book.bookId)
                AppLogger.log("NotificationService", "rqJob", body)
            } catch (e: Throwable) {
            }
        }
        // The timer is armed in both foreground and background. It replaces the stored reference,
        // so cancelTimer reaches only this latest offer's timer.
        pendingOfferTimer = Observable
            .timer(book.offerInterval!!.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe(RequestTimeoutConsumer(dbSource, book, manager), RequestErrorConsumer)
        // In the background with dispatch mode 1, the notification is shown and DispatchActivity
        // is also started.
        if (lifecycleTracker.isAppForeground() || dbSource.getDispatchMode() == 1) {
            context.startActivity(
                DispatchActivity.createIntent(context, book.bookId)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }
}
