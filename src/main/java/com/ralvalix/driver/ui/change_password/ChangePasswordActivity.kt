/*
 * Hosts the change-password fragment and remembers the "isShow" flag from the launching intent. On
 * every back press it posts a PasswordChangeEvent carrying that flag on the bus before normal back
 * handling runs, so subscribers get the value chosen by whoever opened the screen.
 */
package com.ralvalix.driver.ui.change_password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ChangePasswordFragment
import unnamed.ChangePasswordViewModel
import unnamed.FragmentHelper
import unnamed.PasswordChangeEvent

class ChangePasswordActivity : AppActivity2<ChangePasswordViewModel>() {



    @JvmField
    @Inject
    var fragmentProvider: Lazy<ChangePasswordFragment>? = null


    override fun getViewModelClass(): Class<ChangePasswordViewModel> {
        return ChangePasswordViewModel::class.java
    }


    /**
     * Defaults to false and is only set from the "isShow" extra in onCreate, so an intent without
     * that extra sends false.
     */
    private  var shouldShow:Boolean=false
    private val layoutRes = R.layout.change_password_act
    override fun getLayoutResId(): Int {
        return layoutRes
    }






    override fun onBackPressed() {
        // The post happens before super.onBackPressed(), so it is sent while this activity is
        // still open.
        bus.post(PasswordChangeEvent(shouldShow))

        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }


        // This parses as (intent ?: return) == null, so it returns early when there is no intent
        // and otherwise carries on.
        if(intent?:return==null)return
        val intent=getIntent()

        shouldShow=intent.getBooleanExtra("isShow",false)

    }

    companion object {
        /**
         * Only sets the "isShow" extra and adds no flags, so each launch follows the default task
         * behaviour.
         */
        fun createIntent(context: Context,shouldShow:Boolean): Intent {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            intent.putExtra("isShow",shouldShow)
            return intent
        }
    }
}
