package com.ralvalix.driver.ui.launcher

import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver

/** The program's start: the launcher, as the host launches it, routes by what is stored and what the server says. */
@RunWith(RobolectricTestRunner::class)
class LauncherStartTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun freshInstallWithAFleetServerLooksUpTheFleetThenAsksToSignIn() {
        Driver.useStandIn()
        assertEquals(SignInActivity::class.java.name, Driver.launch()?.component?.className)
    }

    @Test
    fun withNoServerStoredTheLauncherOpensTheServerList() {
        assertEquals(ServerActivity::class.java.name, Driver.launch()?.component?.className)
    }
}
