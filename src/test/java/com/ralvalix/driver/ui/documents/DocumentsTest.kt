package com.ralvalix.driver.ui.documents

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens

/** Job 46: the driver's documents come over the socket and are listed; a document's scan shows. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theDriversDocumentsAreListedAndOneShows() {
        checkNotNull(Driver.signIn())
        val screen = Screens.open(Intent(RuntimeEnvironment.getApplication(), DocumentsActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rvDocuments)
        assertTrue(Screens.until { (list.adapter?.itemCount ?: 0) == 2 })
        Screens.tap(list, 0)
        assertEquals("Driving licence", list.getChildAt(0).findViewById<TextView>(R.id.tvDocumentName).text.toString())
        val intent = checkNotNull(shadowOf(screen).nextStartedActivity)
        assertEquals(DocumentDetailActivity::class.java.name, intent.component?.className)
        val detail = Screens.open(intent)
        val scan = detail.findViewById<ImageView>(R.id.imvDocument)
        assertTrue(Screens.until { (scan.drawable as? BitmapDrawable)?.bitmap?.width == 1 })
    }
}
