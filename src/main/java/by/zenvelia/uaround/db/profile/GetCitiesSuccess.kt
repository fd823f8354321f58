/*
 * Forwards the CityResponse it receives straight to the wrapped Callback's onSuccess, unchanged.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.CityResponse

class GetCitiesSuccess(private val callback: Callback<CityResponse>) : Function1<CityResponse, Unit> {
    override fun invoke(response: CityResponse) {
        callback.onSuccess(response)
    }
}
