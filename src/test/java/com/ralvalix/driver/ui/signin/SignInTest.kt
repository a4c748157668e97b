package com.ralvalix.driver.ui.signin

import com.ralvalix.driver.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver

/** Sign in over the socket's login with the stand-in's account: the main screen opens; a wrong password keeps the driver here. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theFleetsDriverSignsInAndReachesTheMainScreen() {
        assertEquals(MainActivity::class.java.name, Driver.signIn()?.component?.className)
    }

    @Test
    fun aWrongPasswordOpensNothing() {
        assertNull(Driver.signIn(password = "wrong"))
    }
}
