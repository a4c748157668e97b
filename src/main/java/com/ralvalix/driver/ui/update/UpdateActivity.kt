/*
 * Hosts the update screen by placing a lazily injected UpdateFragment into contentFrame on first
 * creation. newIntent packs the caller's origin code, a package id and a list of what-is-new lines
 * as extras.
 */
package com.ralvalix.driver.ui.update

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import java.util.ArrayList
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.UpdateFragment
import unnamed.UpdateViewModel

class UpdateActivity : AppActivity2<UpdateViewModel>() {

    @Inject
    @JvmField
    var updateFragmentProvider: Lazy<UpdateFragment>? = null

    override fun getViewModelClass(): Class<UpdateViewModel> =
        UpdateViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.update_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only to an empty frame, because a recreated activity already has
        // the restored fragment there. The Lazy's get() is reached only in this branch.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            updateFragmentProvider.let {
                FragmentHelper.addFragment(this, it?.get() as Fragment, R.id.contentFrame)
            }
        }
    }

    companion object {
        /**
         * Unlike the other launch helpers here, this one sets no launch flags. Null packageId or
         * whatIsNew values are stored as null extras under their keys.
         */
        fun newIntent(context: Context, from: Int, packageId: String?, whatIsNew: ArrayList<String>?): Intent {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra("FROM", from)
            intent.putExtra("packageId", packageId)
            intent.putExtra("whatIsNew", whatIsNew)
            return intent
        }
    }
}
