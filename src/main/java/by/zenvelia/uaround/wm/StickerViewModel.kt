/*
 * Buys a sticker with coins. The sticker is wrapped in a StickerPurchase, and the body of that
 * purchase goes to the repository payment call.
 */
package by.zenvelia.uaround.wm

import androidx.lifecycle.MutableLiveData
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.entity.Sticker
import by.zenvelia.uaround.entity.purchases.StickerPurchase
import by.zenvelia.uaround.repo.RepoHelper
import javax.inject.Inject

class StickerViewModel() : BaseViewModel() {

    val result: MutableLiveData<Sticker> = MutableLiveData()

    @Inject
    constructor(repository: RepoHelper) : this() {
        this.repository = repository
    }

    fun makePayment(sticker: Sticker) {
        requestWrapper(RequestType.COIN,
            repository.makePayment(StickerPurchase(sticker).body),
            {
                // Accepts only 200, 201 and 2000; a null code gives false.
                return@requestWrapper it.code.let { q ->
                    q != null && (q == 200 || q == 201 || q == 2000)
                }
            }, {
                // The balance changes by the sticker's own operation value. The same sticker
                // object is then posted, so observers learn which sticker was bought.
                repository.concatBalance(sticker.operation.value)
                result.postValue(sticker)
            })
    }
}
