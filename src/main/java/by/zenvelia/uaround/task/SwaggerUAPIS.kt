/*
 * Retrofit endpoints for payments. Both POST the given body and take the Authorization header
 * value as an argument, which is sent exactly as passed.
 */
package by.zenvelia.uaround.task

import by.zenvelia.uaround.entity.purchases.ServerBody
import by.zenvelia.uaround.task.requests.WithdrawalRequest
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.TransactionResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SwaggerUAPIS {

    @POST("/api/v1/payment/export")
    fun withdrawMoney(
        @Header("Authorization") authToken: String,
        @Body body: WithdrawalRequest
    ): Observable<BaseResponse>

    /**
     * Returns a TransactionResponse rather than the BaseResponse of the withdrawal call.
     */
    @POST("/api/v1/payment/transaction")
    fun makePayment(
        @Header("Authorization") authToken: String,
        @Body body: ServerBody
    ): Observable<TransactionResponse>
}
