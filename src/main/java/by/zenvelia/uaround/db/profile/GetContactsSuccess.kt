/*
 * Forwards the ContactsResponse it receives straight to the wrapped Callback's onSuccess,
 * unchanged and unchecked.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.ContactsResponse

class GetContactsSuccess(private val callback: Callback<ContactsResponse>) : Function1<ContactsResponse, Unit> {
    override fun invoke(response: ContactsResponse) {
        callback.onSuccess(response)
    }
}
