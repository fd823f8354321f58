/*
 * Shows the users on the ban list and lets one be removed, exposing both results as LiveData. The
 * injected constructor stores the repository and requests the list at once; unBan posts the
 * removed user when the server answers "OK", so the screen can drop that entry.
 */
package by.zenvelia.uaround.wm

import androidx.lifecycle.MutableLiveData

import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.db.beans.User
import by.zenvelia.uaround.repo.RepoHelper

import javax.inject.Inject

class BlackListViewModel(): BaseViewModel() {

    private val unbanned = MutableLiveData<User>();
    private val banned = MutableLiveData<List<User>>();

    @Inject
    constructor(repository: RepoHelper) : this() {
        this.repository = repository;
        // The predicate always passes, so the data of any reply is posted, even null.
        requestWrapper(RequestType.USERS, repository.getBanList(), {true}, {
            banned.postValue(it.data);
        })
    }

    fun unBan(user: User) {
        requestWrapper(RequestType.USER, repository.deleteFromBanList(user.objectID, user.category), { response -> response.status != null && response.status == "OK" }, {
            unbanned.postValue(user)
        })
    }

    fun getUnbanned( ): MutableLiveData<User> {
        return this.unbanned;
    }

    fun getBanned( ): MutableLiveData<List<User>> {
        return this.banned;
    }

}
