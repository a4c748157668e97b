/*
 * Calls the push service directly, as Firebase delivery would: a token given before sign-in must
 * reach the server once the driver is signed in, and a data message must post a notification with
 * its title.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens

/** The push service, called as the host's Firebase delivery calls it: its token reaches the fleet, its messages show. */
@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun aNewPushTokenIsSentToTheFleetOnceSignedIn() {
        // The token arrives before any server is started; Screens.main then signs in.
        Robolectric.setupService(NotificationService::class.java).onNewToken("push-token-1")
        Screens.main()
        // Polls the server's state, with the device clock moving on, until the token is stored.
        assertTrue(Screens.until { Money.get("/dev/state").contains("\"deviceToken\":\"push-token-1\"") })
    }

    @Test
    fun aRichPushShowsItsNotification() {
        val push = Bundle().apply { putString("title", "Weekend bonus"); putString("body", "Drive 10 trips"); putString("deeplink", "coastcabd://wallet?type=credit") }
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(RemoteMessage(push))
        val app = RuntimeEnvironment.getApplication()
        // Read from the shadow notification manager, which records each notification posted.
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Exactly one notification is expected, titled from the message's title entry.
        assertEquals(listOf("Weekend bonus"), shown.map { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() })
    }
}
