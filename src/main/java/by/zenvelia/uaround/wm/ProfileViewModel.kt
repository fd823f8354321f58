/*
 * Sends a payment body through the repository and, when the response is accepted, credits the
 * balance and emits a navigation target. makePayment passes requestWrapper the call, a status-code
 * check and a success block. The caller's nav string is posted unchanged to navigation.
 */
package by.zenvelia.uaround.wm

import androidx.lifecycle.MutableLiveData
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.entity.purchases.ServerBody
import by.zenvelia.uaround.repo.RepoHelper
import by.zenvelia.uaround.utils.Enums
import javax.inject.Inject

class ProfileViewModel() : BaseViewModel() {
    val navigation: MutableLiveData<String> = MutableLiveData()

    @Inject
    constructor(repository: RepoHelper) : this() {
        this.repository = repository
    }

    fun makePayment(body: ServerBody, nav: String) {
        requestWrapper(RequestType.COIN,
            repository.makePayment(body),
            {
                // Operator precedence makes this return false for a null code or for any code
                // other than 200, 201 and 2000. For example, 201 skips this branch and returns
                // true.
                if (it.code.let { q -> q == null || q != 200 && q != 201 && q != 2000 })
                    return@requestWrapper false
                return@requestWrapper true

            }, {
                repository.concatBalance(Enums.OPERATION.CALL_50.value)
                navigation.postValue(nav)

            })
    }
}
