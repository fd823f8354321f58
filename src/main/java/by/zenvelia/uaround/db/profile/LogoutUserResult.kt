/*
 * Turns a Retrofit RxJava Result into exactly one callback outcome: success for an accepted code,
 * or for no code with status "OK", and an error for anything else.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse
import retrofit2.adapter.rxjava2.Result

internal class LogoutUserResult(private val callback: Callback<BaseResponse>) :
    Function1<Result<BaseResponse>, Unit> {
    override fun invoke(it: Result<BaseResponse>) {
        // A failed call or empty body makes this chain null, so the run block reports an
        // ExceptionWrapper built with no arguments.
        it.response()?.body()?.apply {
            when (code) {
                100, 101, 200, 2000 -> {
                    callback.onSuccess(this)
                }
                else -> {
                    when {
                        // without a code, the status string decides
                        code == null && status == "OK" -> {
                            callback.onSuccess(this)
                        }
                        else -> {
                            // A non-null code outside the accepted set, such as 404, ends here
                            // even when status is "OK".
                            callback.onError(ExceptionWrapper(this))
                        }
                    }
                }
            }
        } ?: kotlin.run {
            callback.onError(ExceptionWrapper())
        }
    }
}
