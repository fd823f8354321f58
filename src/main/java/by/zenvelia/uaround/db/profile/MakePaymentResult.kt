/*
 * Maps a TransactionResponse to one callback outcome: codes 200, 201 and 2000 call onSuccess and
 * return early, and any other code, null included, becomes an error.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.TransactionResponse

internal class MakePaymentResult(private val callback: Callback<TransactionResponse>) : Function1<TransactionResponse, Unit> {
    override fun invoke(it: TransactionResponse) {
        when (it.code) {
            200 -> {
                callback.onSuccess(it)
                return
            }
            201 -> {
                callback.onSuccess(it)
                return
            }
            2000 -> {
                callback.onSuccess(it)
                return
            }
        }
        // Missing fields fall back to "Error" and 0, so a response with code 500 and no mess gives
        // ("Error", 500).
        callback.onError(ExceptionWrapper(it.mess ?: "Error",it.code ?: 0))
    }
}
