/*
 * Forwards the PlaceResponse it receives straight to the wrapped Callback's onSuccess, unchanged.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.PlaceResponse

class GetPlaceSuccess(private val callback: Callback<PlaceResponse>) : Function1<PlaceResponse, Unit> {
    override fun invoke(response: PlaceResponse) {
        callback.onSuccess(response)
    }
}
