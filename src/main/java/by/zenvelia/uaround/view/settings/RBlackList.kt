/*
 * Settings row labelled with the block-users string. A click starts BlackListActivity through its
 * static startActivity helper, passing the context the view was inflated with.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.BlackListActivity
import by.zenvelia.uaround.view.settings.abstr.RowText

class RBlackList(context: Context, attrs: AttributeSet?) : RowText(context, attrs) {
    override fun initText(): Int {
        return R.string.block_users
    }

    override fun onClick(v: View) {
        BlackListActivity.startActivity(context)
    }
}
