package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager adapter whose pages are built by [createFragment] (or a getItem override).
 */
abstract class BasePagerAdapter<T : Fragment>(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    open fun createFragment(position: Int): T =
        throw UnsupportedOperationException("page $position has no fragment")

    override fun getItem(position: Int): Fragment = createFragment(position)
}
