/*
 * Drives the documents screen, reached from the More tab, and checks it against the documents the
 * server sends. Each test builds the screen from the intent Screens.fromMore returns and polls
 * with Screens.until until the RecyclerView adapter holds an expected count. It then taps a row
 * and follows the next started activity. The server lists two documents to start with, and the PDF
 * test posts a third through Money.dev before the screen opens. The @After hook clears stored
 * driver settings so state does not carry from one test to the next.
 */
package com.ralvalix.driver.ui.documents

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens

/** From the More tab, the driver's documents come over the socket and are listed; a document's scan shows, and a PDF opens in the viewer. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theDriversDocumentsAreListedAndOneShows() {
        val screen = Screens.open(Screens.fromMore(R.id.tvDocument))
        val list = screen.findViewById<RecyclerView>(R.id.rvDocuments)
        // The adapter can be null before the socket answer binds the list, so the count falls back
        // to 0 and the wait polls until exactly two rows exist.
        assertTrue(Screens.until { (list.adapter?.itemCount ?: 0) == 2 })
        Screens.tap(list, 0)
        assertEquals("Driving licence", list.getChildAt(0).findViewById<TextView>(R.id.tvDocumentName).text.toString())
        val intent = checkNotNull(shadowOf(screen).nextStartedActivity)
        assertEquals(DocumentDetailActivity::class.java.name, intent.component?.className)
        val detail = Screens.open(intent)
        assertEquals("Driving Licence", (detail as androidx.appcompat.app.AppCompatActivity).supportActionBar?.title) // the title the page sets
        val scan = detail.findViewById<ImageView>(R.id.imvDocument)
        // The scan counts as shown once the ImageView holds a BitmapDrawable whose bitmap is one
        // pixel wide.
        assertTrue(Screens.until { (scan.drawable as? BitmapDrawable)?.bitmap?.width == 1 })
    }

    @Test
    fun aPdfOpensInTheViewerWithItsWholeAddress() {
        val intent = Screens.fromMore(R.id.tvDocument)
        // Posted before Screens.open so the first fetch already returns three documents. The URL
        // carries a query string with two parameters, which the viewer must receive intact.
        Money.dev("/dev/documents", """{"documentName":"Permit","documentUrl":"/uploads/permit.pdf?sig=a1&exp=9"}""")
        val screen = Screens.open(intent)
        val list = screen.findViewById<RecyclerView>(R.id.rvDocuments)
        assertTrue(Screens.until { (list.adapter?.itemCount ?: 0) == 3 })
        Screens.tap(list, 2)
        assertEquals("Permit", list.getChildAt(2).findViewById<TextView>(R.id.tvDocumentName).text.toString())
        val detail = Screens.open(checkNotNull(shadowOf(screen).nextStartedActivity))
        val viewer = checkNotNull(Driver.nextScreen(detail)?.data)
        // getQueryParameter decodes the viewer's url parameter. endsWith lets the app put its host
        // in front, but the check fails if anything after the first & was lost.
        assertTrue(viewer.toString(), viewer.getQueryParameter("url")!!.endsWith("/uploads/permit.pdf?sig=a1&exp=9"))
    }

    @Test
    fun afterTheScreenIsRecreatedEachDocumentIsListedOnce() {
        val intent = Screens.fromMore(R.id.tvDocument)
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        val count = { screen.get().findViewById<RecyclerView>(R.id.rvDocuments).adapter?.itemCount ?: 0 }
        assertTrue(Screens.until { count() == 2 })
        screen.recreate() // a rotation: the list is given the last answer and asks again
        // Screens.until(5) returns false when its condition never holds within the limit. So
        // assertFalse means no duplicate rows appeared after recreation, and the exact count is
        // asserted next.
        assertFalse(Screens.until(5) { count() > 2 })
        assertEquals(2, count())
    }
}
