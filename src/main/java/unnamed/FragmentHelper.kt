/*
 * Adds or swaps fragments in a container through single fragment transactions, none of which is
 * put on the back stack. Every add path ends in addFragment on the activity's support manager,
 * while replaceFragment works on whatever manager it is given, such as a child manager.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Puts a screen's fragment into its activity's container.
 */
object FragmentHelper {

    @JvmStatic
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int) {
        // commit only schedules the transaction, so the fragment is not yet attached when this
        // returns, and commit throws once the activity's state has been saved.
        activity.supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
    }

    @JvmStatic
    fun addFragmentToActivity(activity: FragmentActivity, fragment: Fragment, containerId: Int) =
        addFragment(activity, fragment, containerId)

    @JvmStatic
    fun showFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int) =
        addFragment(activity, fragment, containerId)

    /** Puts the fragment into the container in place of what is there, e.g. a child sheet. */
    @JvmStatic
    fun replaceFragment(manager: FragmentManager, fragment: Fragment, containerId: Int) {
        manager.beginTransaction().replace(containerId, fragment).commit()
    }
}

fun AppCompatActivity.addFragment(fragment: Fragment, containerId: Int) =
    FragmentHelper.addFragment(this, fragment, containerId)

fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, containerId: Int) {
    supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
}
