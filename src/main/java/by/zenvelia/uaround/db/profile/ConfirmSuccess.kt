/*
 * Handles the raw Retrofit Result of a confirm request. A body with status "OK" stores the session
 * token and reports success. A non-OK body goes to helper.checkAuth with a lambda that reports a
 * new ExceptionWrapper, and a missing body reports that error directly.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.BuildConfig
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.ConfirmResponse
import by.zenvelia.uaround.utils.SharedPreference
import retrofit2.adapter.rxjava2.Result

internal class ConfirmSuccess(private val helper: AppProfileHelper, private val callback: Callback<ConfirmResponse>) : Function1<Result<ConfirmResponse>,Unit> {

    override fun invoke(it: Result<ConfirmResponse>) {

        // With IS_JWT the Authorization header is read without its "Bearer " prefix; a missing
        // response or header gives an empty token.
        val sessionToken = it.response()
                ?.headers()
                ?.get(if (BuildConfig.IS_JWT) "Authorization" else "sessiontoken")?.replace("Bearer ", "") ?: ""
        val response = it.response()?.body()

        if(response != null && response.status == "OK"){
            helper.preferencesHelper.setSessionToken(sessionToken)
            SharedPreference.getInstance().authToken = sessionToken
            callback.onSuccess(response)
        }
        else response?.let { helper.checkAuth(it){callback.onError(ExceptionWrapper())} }
                ?: run {  callback.onError(ExceptionWrapper()) }

    }

}
