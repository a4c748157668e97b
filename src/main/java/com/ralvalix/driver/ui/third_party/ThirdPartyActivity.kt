/*
 * Shows a third-party page launched with a three-ds request builder in the intent; onCreate turns
 * on the up button and places the injected fragment into the content frame once.
 */
package com.ralvalix.driver.ui.third_party

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ThirdPartyFragment
import unnamed.ThirdPartyViewModel
import unnamed.ThreeDsRequest
import unnamed.replaceFragmentInActivity

class ThirdPartyActivity : AppActivity2<ThirdPartyViewModel>() {
    companion object {
        /**
         * The builder is stored under the "TopUpGCashResponse" key, which the reader must use too;
         * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of this activity in
         * the task.
         */
        fun createIntent(context: Context, url3rd: ThreeDsRequest.ThreeDsRequestBuilder): Intent {
            val intent = Intent(context, ThirdPartyActivity::class.java)
            intent.putExtra("TopUpGCashResponse", url3rd)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ThirdPartyFragment>? = null
    override fun getViewModelClass() = ThirdPartyViewModel::class.java

    override fun getLayoutResId() = R.layout.third_party_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)

        // The frame is empty only on first creation, so a restored fragment is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // Get the fragment
            val fragment = fragmentProvider?.get() as Fragment
            replaceFragmentInActivity(fragment, R.id.contentFrame)
        }
    }

}
