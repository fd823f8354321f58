/*
 * Forwards the GroupCommentsResponse it receives to the wrapped Callback's onSuccess as it is,
 * with no checks.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.GroupCommentsResponse

class GetGroupCommentsSuccess(private val callback: Callback<GroupCommentsResponse>) : Function1<GroupCommentsResponse, Unit> {
    override fun invoke(response: GroupCommentsResponse) {
        callback.onSuccess(response)
    }
}
