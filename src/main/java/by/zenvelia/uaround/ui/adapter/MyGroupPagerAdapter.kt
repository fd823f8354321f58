package by.zenvelia.uaround.ui.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import by.zenvelia.uaround.ui.fragment.group.AbstractGroupFragment

/**
 * Pages of the groups screen in the given order; each tab title is its page's getCharTitle().
 */
class MyGroupPagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val fragments: ArrayList<Fragment>
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence =
        context.getString((fragments[position] as AbstractGroupFragment).getCharTitle())
}
