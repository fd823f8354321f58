/*
 * Transfers coins for a chat and announces the transfer as a chat message. makePayment builds a
 * ReferralPurchase body and sends it. Once requestWrapper's status check accepts the response, a
 * referral message addressed to profileId is saved in the local database and sent over WssManager.
 * After that, the balance is reduced by the transferred coins and the amount is posted to result.
 */
package by.zenvelia.uaround.wm

import androidx.lifecycle.MutableLiveData
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.message.BodyReferral
import by.zenvelia.uaround.entity.purchases.ReferralPurchase
import by.zenvelia.uaround.entity.purchases.RetardedIOSRequest
import by.zenvelia.uaround.repo.RepoHelper
import by.zenvelia.uaround.services.WssManager
import javax.inject.Inject

class TransferViewModel() : BaseViewModel() {

    val result: MutableLiveData<Int> = MutableLiveData()

    @Inject
    constructor(repository: RepoHelper) : this() {
        this.repository = repository
    }

    fun makePayment(currentChatObjectID: String,
                    finalCoins: Int,
                    profileId: String) {
        val body = ReferralPurchase(currentChatObjectID, finalCoins, false).body
        requestWrapper(RequestType.COIN,
            repository.makePayment(body),
            {
                return@requestWrapper it.code.let { q ->
                    q != null && (q == 200 || q == 201 || q == 2000)
                }

            }, {
                // Failures while building, saving or sending the message are only printed. The
                // balance update and the result post below still run in that case.
                try {
                    val message = MessageUAround(profileId, BodyReferral(RetardedIOSRequest("transfer", "", "money", finalCoins), true).toJSON(),
                        MessageUAround.CONTENT.REFERRAL)
                    // The message is stored locally under the current profile before it is sent. A
                    // failure in sending therefore does not undo the save.
                    DBHelper.getInstance(getProfileId()).saveMessage(message, getProfileId())
                    WssManager.sendChatMessage(message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The amount is negated: transferring 30 coins passes -30.
                repository.concatBalance(-finalCoins)
                result.postValue(finalCoins)
            })
    }
}
