package by.zenvelia.uaround.ui.fragment.group

/**
 * Lets a group list page ask its host for the next page (offset = items loaded so far) and report
 * that its view and adapter are ready.
 */
interface IGroupHelper {
    fun onPaginated(from: Int)
    fun onReady()
}
