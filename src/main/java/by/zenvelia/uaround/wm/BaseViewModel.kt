/*
 * Runs repository requests for its screens, reports their progress and failures through one shared
 * LiveData, and keeps the account and profile stored in the repository in step with server
 * replies. Every request goes through requestWrapper. It posts a start state, subscribes, and then
 * either calls the success callback or hands the failure to checkError. checkError posts an error
 * state and, for session or profile errors, clears the stored user and closes the socket
 * connection. All subscriptions are held in one CompositeDisposable, which is disposed in
 * onCleared.
 */
package by.zenvelia.uaround.wm

import android.location.Location

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.zenvelia.uaround.BuildConfig
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.beans.NetworkState
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.flawor.toEditRequest
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.repo.RepoHelper
import by.zenvelia.uaround.services.LocationTracker
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.request
import by.zenvelia.uaround.task.requests.LocationRequest
import by.zenvelia.uaround.task.requests.SettingsRequest
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.Utils

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

open class BaseViewModel : ViewModel() {

    /**
     * This field is lateinit, so it must be set by injection or by a subclass constructor before
     * any method here runs; otherwise access throws.
     */
    @Inject
    lateinit var repository: RepoHelper

    private var subscription: CompositeDisposable = CompositeDisposable()
    /**
     * Gets a start state when a request begins, then LOADED or an error state; postValue lets this
     * be set from whatever thread the response arrives on.
     */
    val requestState: MutableLiveData<NetworkState> = MutableLiveData()

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels pending requests, so no success or error callback runs after the view
        // model is cleared.
        subscription.dispose()
    }

    fun getProfileId(): String = repository.currentProfileId

    fun getToken(): String = repository.loadSessionToken()

    fun getCert(): String = repository.loadCryptCert()

    @Throws(EmptyProfileException::class)
    fun getProfile(): Profile = repository.currentProfile

    fun getHelper(): ProfileHelper = repository.helper

    /**
     * Modes 0 and 1 load the full profile, and mode 0 also registers the user id and sends the
     * search flag and location; any other mode only refreshes the group and search settings. A
     * reply succeeds only when its status is "auth".
     */
    fun getAccount(mode: Int) {
        requestWrapper(RequestType.USER,
                repository.getAccountData(mode), {
            it.status == "auth"
        }, {
            if (mode == 0 || mode == 1) {
                if (it.data?.user?.profile != null) {
                    val profile = it.data!!.user!!.profile!!
                    it.data!!.settings?.let { settings ->
                        repository.setUserEnableSearch(settings.isInSearch)
                    }
                    it.data!!.group?.let { group ->
                        repository.setUserGroup(group)
                    }
                    repository.initProfile(profile)
                    Observers.observerBalance.onNext(profile.balance)
                    if (mode == 0) {
                        DBHelper.onNewUserID(profile.objectID)
                        // Example: if search is enabled locally but the build flag is off, the
                        // flag is 0 and the user is not marked as searchable.
                        val flag: Int = if (repository.loadUserEnableSearch() && BuildConfig.SHOW_ME_IN_PUBLIC_SEARCH_V) 1 else 0
                        // The location call is chained after the searchable call and is sent only
                        // in dating builds when a location is known; otherwise an empty
                        // BaseResponse completes the chain. Either "OK" or code 803 counts as
                        // success.
                        requestWrapper(RequestType.SEARCHABLE, repository.setSearchable(SettingsRequest(flag)).flatMap {
                            val tracker = LocationTracker.getInstance()
                            val location = tracker.location
                            if (BuildConfig.IS_DATING && location != null) {
                                return@flatMap repository.setLocation(LocationRequest(location.latitude, location.longitude))
                            }
                            return@flatMap Observable.just(BaseResponse())
                        }, predicate = { response ->
                            response.mess == "OK" || (response.code != null && response.code!! == 803)
                        }, success = {
                            if (BuildConfig.DEBUG) UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "CAH", "--------------\nSearch list\n--------------\nstatus ${it.mess}")
                        })
                    }
                } else {
                    // A user reply without a profile is treated as error 801, which logs the user
                    // out.
                    checkError(ExceptionWrapper("Empty profile", 801), RequestType.USER)
                }
            } else {
                val group = it.data?.group
                if (group != null) {
                    it.data?.settings?.let { settings ->
                        repository.setUserEnableSearch(settings.isInSearch)
                    }
                    repository.setUserGroup(group)
                } else {
                    checkError(ExceptionWrapper("Empty profile", 801), RequestType.USER)
                }
            }
        })
    }

    fun saveCurrentProfile(callback: MainViewModel.Callback<BaseResponse>) {
        // getProfile throws when no profile is stored; any exception becomes null, so the 801
        // branch below handles it.
        val profile: Profile? = try {
            getProfile()
        } catch (e: Exception) {
            null
        }

        if (profile != null) {

            var location: Location? = null
            // A location is attached only on first registration, and the flag is cleared only once
            // a location was found, so a missing location is retried on the next save.
            if (repository.loadUserFirstReg()) {
                location = Utils.getLastKnownLocation(UaroundApplication.getInstance())
                if (location != null) {
                    repository.setUserFirstReg(false)
                }
            }

            // The profile is saved locally only after the server accepts the edit, so a rejected
            // edit leaves the stored copy unchanged.
            requestWrapper(RequestType.PROFILE, repository.editAccount(profile.toEditRequest(location)), { response ->
                response.status == "OK"
            }, { response ->
                repository.saveProfile(profile)
                callback.onDone(response)
            })
        } else {
            checkError(ExceptionWrapper("Empty profile", 801), RequestType.PROFILE)
        }
    }

    protected fun <T: BaseResponse> requestWrapper(type: RequestType?, observable: Observable<T>, predicate: (T) -> Boolean, success: (T) -> Unit) {
        // Upload requests start with a progress value of 0.
        requestState.postValue(if (type == RequestType.UPLOAD) NetworkState.start(type, 0) else NetworkState.start(type))

        subscription.add(request(observable, { response ->
            if (predicate.invoke(response)) {
                requestState.postValue(NetworkState.LOADED)
                success.invoke(response)
            } else {
                // A reply that fails the predicate becomes an ExceptionWrapper with its message
                // and code, falling back to "Error" and 0, and takes the same path as transport
                // errors.
                checkError(ExceptionWrapper(response.mess ?: "Error", response.code ?: 0), type)
            }
        }, { error ->
            checkError(error, type)
        }))
    }

    protected fun checkError(error: ExceptionWrapper, type: RequestType?) {
        // Codes 401, 403 and 801 end the session; any other code is only reported.
        when (error.code) {
            401 -> {
                UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "uaround", "Expired token--> you were disconnected, LOGOUT")
                clearUser()
            }
            403 -> {
                UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "uaround", "Fail aauth--> you were disconnected, LOGOUT")
                clearUser()
            }
            801 -> {
                UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "uaround", "No profile--> you were disconnected, LOGOUT")
                clearUser()
            }
        }
        // This runs for every code, including those that just cleared the user.
        requestState.postValue(NetworkState.error(error.msg, error.code, type))
    }

    private fun clearUser() {
        repository.clearUser()
        repository.clearProfile()

        // The socket is closed after the local user and profile are cleared.
        WssManager.getInstance().closeConnection("APP PROFILE")
    }
}
