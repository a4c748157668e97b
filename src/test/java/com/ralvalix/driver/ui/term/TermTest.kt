/*
 * Checks About's link text. Once both URLSpans are present, clicking each span must start an
 * intent that the package manager resolves to TermActivity, and that screen's WebView must load
 * the fleet's terms or privacy page. The local open helper clicks, resolves, asserts the target
 * and opens the screen with the resolved class set explicitly. page reads the last URL the
 * shadowed WebView loaded. Accept must set RESULT_OK and finish the screen.
 */
package com.ralvalix.driver.ui.term

import android.app.Activity
import android.text.Spanned
import android.text.style.URLSpan
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens

/** About's terms and privacy links open the terms screen on the fleet's page; Accept closes it with RESULT_OK. */
@RunWith(RobolectricTestRunner::class)
class TermTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun aboutsTermsAndPrivacyLinksOpenTheFleetsPages() {
        val about = Screens.open(Screens.fromMore(R.id.tvAbout))
        val links = about.findViewById<TextView>(R.id.tvReadTerm)
        // The spans are polled for because the link text is not ready when About opens; exactly
        // two are expected, terms first and privacy second.
        assertTrue(Driver.until { (links.text as? Spanned)?.getSpans(0, links.text.length, URLSpan::class.java)?.size == 2 })
        val spans = (links.text as Spanned).getSpans(0, links.text.length, URLSpan::class.java)

        fun open(link: URLSpan): Activity {
            link.onClick(links)
            val intent = checkNotNull(Driver.nextScreen(about)) { "the link opened nothing" }
            val target = checkNotNull(about.packageManager.resolveActivity(intent, 0)) { "no screen takes $intent" }
            assertEquals(TermActivity::class.java.name, target.activityInfo.name)
            // setClassName turns the resolved implicit intent into an explicit one, so
            // Screens.open starts exactly the activity that was checked.
            return Screens.open(intent.setClassName(about, target.activityInfo.name))
        }
        fun page(screen: Activity) = shadowOf(screen.findViewById<WebView>(R.id.wvTerms)).lastLoadedUrl

        val terms = open(spans[0])
        assertEquals("https://demo.invalid/terms", page(terms))
        terms.findViewById<Button>(R.id.btnAccept).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(terms).resultCode)
        assertTrue(terms.isFinishing)

        assertEquals("https://demo.invalid/privacy", page(open(spans[1])))
    }
}
