/*
 * Passes the ExceptionWrapper from a group-creation request unchanged to the Callback's onError,
 * doing nothing else.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.CreateGroupResponse

internal class CreateGroupError(private val callback: Callback<CreateGroupResponse>) : Function1<ExceptionWrapper,Unit> {
    
    override fun invoke(it: ExceptionWrapper) { callback.onError(it) }
    
}
