/*
 * Shows the add-card screen. createIntent packs the card data and a fromResult flag into the
 * intent, and onCreate and onNewIntent place the injected fragment and set a capitalised title.
 * When a delivered intent has fromResult set, onNewIntent leaves the current screen untouched.
 */
package com.ralvalix.driver.ui.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.AddCardFragment
import unnamed.AddCardViewModel
import unnamed.CardData
import unnamed.FragmentHelper
import unnamed.StringCapitalizer

class AddCardActivity : AppActivity2<AddCardViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<AddCardFragment>? = null


        companion object {
            /**
             * cardData may be null and is passed as is under "AddCardIntent"; fromResult defaults
             * to false.
             */
            fun createIntent(context: Context, cardData: CardData?, fromResult: Boolean = false): Intent {
                val addIntent = Intent(context, AddCardActivity::class.java)
                addIntent.putExtra("AddCardIntent", cardData)
                addIntent.putExtra("fromResult", fromResult)
                // CLEAR_TOP clears any activities stacked above an existing instance of this
                // screen instead of pushing another copy on top.
                addIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                return addIntent
            }
        }



    override fun getViewModelClass(): Class<AddCardViewModel> {
        return AddCardViewModel::class.java
    }

    private val layoutRes = R.layout.add_card_act
    override fun getLayoutResId(): Int {
        return layoutRes
    }



    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }

        // The string resource is passed through StringCapitalizer before it becomes the title,
        // rather than being shown as stored.
        title=StringCapitalizer.capitalize(getString(R.string.add_new_card))

    }


    /**
     * Runs when an intent reaches an instance that already exists. A fromResult of true returns at
     * once, keeping the current fragment and title; any other value rebuilds the fragment only if
     * the container is empty and sets the title again.
     */
    override  fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent?.getBooleanExtra("fromResult", false) == true) {
            return
        }
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
        title=StringCapitalizer.capitalize(getString(R.string.add_new_card))


    }




}
