/*
 * Forwards the CreateGroupResponse it receives to the wrapped Callback's onSuccess as it is, with
 * no checks.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.CreateGroupResponse

internal class CreateGroupSuccess(private val callback: Callback<CreateGroupResponse>) : Function1<CreateGroupResponse,Unit> {
    
    override fun invoke(it: CreateGroupResponse){ callback.onSuccess(it) }
    
}
