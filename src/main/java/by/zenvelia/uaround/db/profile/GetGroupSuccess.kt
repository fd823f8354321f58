/*
 * Forwards the GroupResponse it receives straight to the wrapped Callback's onSuccess, unchanged.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.GroupResponse

class GetGroupSuccess(private val callback: Callback<GroupResponse>) : Function1<GroupResponse, Unit> {
    override fun invoke(response: GroupResponse) {
        callback.onSuccess(response)
    }
}
