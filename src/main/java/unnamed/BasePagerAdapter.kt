package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Pager adapter whose pages are built by [createFragment] (or a getItem override); the live page
 * at a position is reached through getFragment.
 */
abstract class BasePagerAdapter<T : Fragment>(fm: FragmentManager) : FragmentCachePagerAdapter<T>(fm) {

    open fun createFragment(position: Int): T =
        throw UnsupportedOperationException("page $position has no fragment")

    override fun getItem(position: Int): Fragment = createFragment(position)
}
