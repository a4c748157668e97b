package com.ralvalix.driver.ui.documents

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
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

/** Documents: the driver's documents come over the socket and are listed. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theDriversDocumentsAreListed() {
        checkNotNull(Driver.signIn())
        val screen = Screens.open(Intent(RuntimeEnvironment.getApplication(), DocumentsActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rvDocuments)
        assertTrue(Screens.until { (list.adapter?.itemCount ?: 0) == 2 })
    }
}
