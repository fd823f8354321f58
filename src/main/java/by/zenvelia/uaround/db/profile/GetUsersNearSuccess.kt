/*
 * Wraps a callback as a function passing each UserResponse to onSuccess without checking its code.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.UserResponse

internal class GetUsersNearSuccess(private val callback: Callback<UserResponse>) : Function1<UserResponse, Unit> {
    override fun invoke(it: UserResponse) = callback.onSuccess(it)
}
