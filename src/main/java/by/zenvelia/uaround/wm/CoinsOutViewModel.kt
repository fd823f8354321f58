/*
 * Sends a coin withdrawal request through the injected repository and tells observers when it
 * succeeds. withdrawMoney gives requestWrapper three things: the repository call, a status-code
 * check, and a block that adjusts the stored balance and then posts true to result.
 */
package by.zenvelia.uaround.wm

import androidx.lifecycle.MutableLiveData
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.repo.RepoHelper
import by.zenvelia.uaround.task.requests.WithdrawalRequest
import javax.inject.Inject

class CoinsOutViewModel() : BaseViewModel() {

    val result: MutableLiveData<Boolean> = MutableLiveData()

    @Inject
    constructor(repository: RepoHelper) : this() {
        this.repository = repository
    }

    fun withdrawMoney(body: WithdrawalRequest) {
        requestWrapper(RequestType.COIN,
            repository.withdrawMoney(body),
            {
                // A null code fails the check, and so does any code other than 200, 201 or 2000.
                // For example, 2000 passes and 404 does not.
                return@requestWrapper it.code.let { q ->
                    q != null && (q == 200 || q == 201 || q == 2000)
                }
            }, {
                // The balance is lowered by the withdrawn amount before observers get the result.
                repository.concatBalance(-body.amount)
                result.postValue(true)
            })
    }
}
