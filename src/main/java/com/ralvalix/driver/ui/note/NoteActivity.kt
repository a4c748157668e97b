/*
 * Hosts a note screen whose fragment also receives raw touch events. onCreate puts the injected
 * fragment into contentFrame when it is empty, and onTouchEvent hands touches the activity sees on
 * to that fragment. The Navigator stores a nullable Instruction under "imageData".
 */
package com.ralvalix.driver.ui.note

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.Instruction
import unnamed.NoteFragment
import unnamed.NoteViewModel

class NoteActivity : AppActivity2<NoteViewModel>() {
    @Inject
    lateinit var fragmentProvider: dagger.Lazy<NoteFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider.get()
            FragmentHelper.addFragmentToActivity(
                this,
                fragment,
                R.id.contentFrame
            )
        }
    }

    /**
     * The activity only receives touches that no view in its hierarchy has consumed, and the safe
     * cast below does nothing when contentFrame is empty or holds another fragment type.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches reach the fragment currently shown in contentFrame; the event still goes
        // to default handling afterwards.
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? NoteFragment)
            ?.handleTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun getViewModelClass() = NoteViewModel::class.java

    override fun getLayoutResId() = R.layout.note_act

    companion object Navigator {
        /**
         * No launch flags are set here, so how this screen stacks depends only on the activity's
         * declared launch mode.
         */
        fun createIntent(context: Context, instruction: Instruction?) =
            Intent(context, NoteActivity::class.java).putExtra("imageData", instruction)
    }
}
