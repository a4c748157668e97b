package com.ralvalix.driver.ui.main.mytrips

import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.Driver
import testsupport.Screens
import unnamed.ChecklistTripsFragment

/** My trips asks the server for the driver's trips when the main screen opens; reservations come for the fleet's reservation vehicle types. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class MyTripsTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun rows(): RecyclerView = Trips.tab<ChecklistTripsFragment>(Main.open(), 0).requireView().findViewById(R.id.rvMyTrips)

    @Test
    fun myTripsListsTheDriversReservationWithoutAPull() {
        val rows = rows()
        assertTrue(Screens.until { Trips.texts(rows, R.id.tvPickUp).any { it.startsWith("Airport Terminal 1") } })
    }

    @Test
    fun aVehicleTypeWithoutReservationsListsOnlyTheIntercityTrips() {
        Driver.useStandIn()
        Main.standIn("/dev/fleet", """{"settings":{"general":{"reservationVehicleTypes":["Van"]}}}""")
        val rows = rows()
        assertTrue(Screens.until { Trips.texts(rows, R.id.tv_service_type).contains("Central - Harbour Town") })
        assertFalse(Trips.texts(rows, R.id.tvPickUp).any { it.startsWith("Airport Terminal 1") })
    }
}
