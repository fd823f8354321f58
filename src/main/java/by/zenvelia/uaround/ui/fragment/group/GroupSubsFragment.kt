package by.zenvelia.uaround.ui.fragment.group

import by.zenvelia.uaround.R

/**
 * The "Subscribed" tab: groups the user follows, filled page by page by GroupFragmentModel.
 */
class GroupSubsFragment : AbstractGroupFragment() {
    override fun getCharTitle(): Int {
        return R.string.subscribed_groups
    }
}
