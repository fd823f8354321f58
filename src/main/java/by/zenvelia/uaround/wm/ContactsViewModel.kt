/*
 * Injected view model that stores its repository through the secondary constructor and exposes a
 * Boolean result LiveData.
 */
package by.zenvelia.uaround.wm

import androidx.lifecycle.MutableLiveData
import by.zenvelia.uaround.repo.RepoHelper
import javax.inject.Inject

class ContactsViewModel() : BaseViewModel() {

    val result: MutableLiveData<Boolean> = MutableLiveData()

    @Inject
    constructor(repository: RepoHelper) : this() {
        this.repository = repository
    }
}
