package com.ralvalix.driver.ui.history

import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.Driver
import testsupport.Screens

/** Trip history: the transport tab asks the report server for the driver's receipts and shows its answer. */
@RunWith(RobolectricTestRunner::class)
class TripHistoryTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theHistoryListsTheDriversReceiptsOrSaysThereAreNone() {
        checkNotNull(Driver.signIn())
        val history = Screens.open(HistoryActivity.createIntent(RuntimeEnvironment.getApplication()))
        // The stand-in's driver has no finished trips yet: the list answers empty, not offline.
        val empty = history.getString(R.string.no_trip_was_found)
        assertTrue(Screens.until { Screens.shown(history, R.id.tvNoReceipt) })
        assertEquals(empty, Screens.text(history, R.id.tvNoReceipt))
    }
}
