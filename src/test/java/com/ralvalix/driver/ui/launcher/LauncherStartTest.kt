/*
 * Asks the launcher, through Driver.launch, which screen it opens next under different stored
 * state and server answers. The tests cover a fresh install with a fleet server, nothing stored, a
 * stored account, and an account the fleet has deactivated. The cleanup reactivates the account on
 * the server before clearing settings, so a deactivation does not reach the next test.
 */
package com.ralvalix.driver.ui.launcher

import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.ServerNotice
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver

/** The program's start: the launcher, as the host launches it, routes by what is stored and what the server says. */
@RunWith(RobolectricTestRunner::class)
class LauncherStartTest {

    @After
    fun clear() {
        // The property is checked first so the reactivation call is made only when a server is
        // configured.
        if (System.getProperty("coastcab.server") != null) Money.dev("/dev/message", """{"activate":true}""")
        Driver.clearSettings()
    }

    @Test
    fun freshInstallWithAFleetServerLooksUpTheFleetThenAsksToSignIn() {
        Driver.useStandIn()
        assertEquals(SignInActivity::class.java.name, Driver.launch()?.component?.className)
    }

    @Test
    fun withNoServerStoredTheLauncherOpensTheServerList() {
        // No setup call is made, so nothing is stored and the launcher opens the server list.
        assertEquals(ServerActivity::class.java.name, Driver.launch()?.component?.className)
    }

    @Test
    fun theNextStartSignsInWithTheStoredAccountAndOpensTheMainScreen() {
        assertEquals(MainActivity::class.java.name, Driver.signIn()?.component?.className)
        assertEquals(MainActivity::class.java.name, Driver.launch()?.component?.className)
    }

    @Test
    fun aDeactivatedAccountIsSentToSignInWithTheFleetsReason() {
        Driver.signIn()
        Money.dev("/dev/message", """{"signOut":true,"message":"Bye"}""") // the fleet deactivates the driver
        // Waits until the server reports the driver disconnected so that the launch sees the ended
        // session. The wait's result is not asserted.
        Driver.until { com.ralvalix.driver.ui.main.Main.driver().contains("\"connected\":false") } // and ends the session before the next start
        val next = Driver.launch()
        assertEquals(SignInActivity::class.java.name, next?.component?.className)
        // Sign-in receives the reason as a serialized ServerNotice in the msg extra. Its text is
        // the deactivation notice, not the posted message.
        assertEquals("Your account is deactivated. Please contact the fleet.", (next!!.getSerializableExtra("msg") as ServerNotice).msg)
    }
}
