/*
 * Hands a ViewPager the fragments of the given list by position, so the page count and the page
 * order follow that list.
 */
package lover.heart.date.sweet.sweetdate.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class PagerFragmentAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm) {

    private var baseId = 0

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * baseId is never changed in this class, so each item id equals its position.
     */
    override fun getItemId(position: Int): Long {
        return (baseId + position).toLong()
    }
}
