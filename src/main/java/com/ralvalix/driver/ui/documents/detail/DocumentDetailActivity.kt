/*
 * Shows the detail of one document. createIntent puts the Document into the "Document" extra and
 * adds FLAG_ACTIVITY_CLEAR_TOP. onCreate places the injected DocumentDetailFragment into the
 * content frame when the frame is empty. onTouchEvent forwards each touch that reaches the
 * activity to that fragment before the default handling.
 */
package com.ralvalix.driver.ui.documents.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.Document
import unnamed.DocumentDetailFragment
import unnamed.DocumentDetailViewModel
import unnamed.addFragment

/**
 * Activity for showing document.
 */
class DocumentDetailActivity : AppActivity2<DocumentDetailViewModel>() {
    override fun getViewModelClass(): Class<DocumentDetailViewModel>
        = DocumentDetailViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.document_detail_act

    /**
     * Wrapping the fragment in Lazy means it is only built when get() is called, which happens
     * only when onCreate finds the content frame empty.
     */
    @Inject
    @JvmField
    var detailFragmentProvider: Lazy<DocumentDetailFragment>? = null


    companion object {

        /**
         * Use this function to start this activity from elsewhere.
         */
        fun createIntent(

            context: Context,
            document: Document?
        ): Intent {
            val intent = Intent(context, DocumentDetailActivity::class.java)
            intent.putExtra("Document", document)
            // With CLEAR_TOP, if this activity already runs in the task, the activities above it
            // are closed rather than another copy being pushed on top.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            (detailFragmentProvider?.get() as Fragment).also { fragment ->
                addFragment(fragment = fragment, containerId = R.id.contentFrame)
            }
        }
    }

    /**
     * The as? cast yields null when the frame holds some other fragment or none, so nothing is
     * forwarded then; the superclass result is returned in every case.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? DocumentDetailFragment)
            ?.handleTouch(event)
        return super.onTouchEvent(event)
    }
}
