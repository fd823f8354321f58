/*
 * Presents one object behind RepoHelper that hands each call to one of three collaborators:
 * in-memory profile state goes to ProfileHelper, stored user fields and tokens go to PrefHelper,
 * and server requests go to NetHelper. Only appContext and getAppGson answer from this class's own
 * fields, and only initProfile touches more than one collaborator. All collaborators arrive
 * through the injected constructor. An instance built with the no-argument constructor has none of
 * them set, so every member except the two executors fails on first use.
 */
package by.zenvelia.uaround.repo

import android.content.Context

import by.zenvelia.uaround.db.prefs.PrefHelper
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.purchases.ServerBody
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.task.DownloadCallback
import by.zenvelia.uaround.task.NetHelper
import by.zenvelia.uaround.task.requests.AccountRequest
import by.zenvelia.uaround.task.requests.BanRequest
import by.zenvelia.uaround.task.requests.ConfirmRequest
import by.zenvelia.uaround.task.requests.GroupRequest
import by.zenvelia.uaround.task.requests.LocationRequest
import by.zenvelia.uaround.task.requests.LoginRequest
import by.zenvelia.uaround.task.requests.MessageRequest
import by.zenvelia.uaround.task.requests.PhotoDescRequest
import by.zenvelia.uaround.task.requests.ReferralRequest
import by.zenvelia.uaround.task.requests.SettingsRequest
import by.zenvelia.uaround.task.requests.WithdrawalRequest

import com.google.gson.Gson

import java.io.File
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.RequestBody

/**
 * Inside the injecting component one instance is shared, so every caller there reaches the same
 * collaborators and the same two executors.
 */
@Singleton
class AppRepoHelper : RepoHelper {

    /**
     * A single worker thread runs submitted tasks one at a time, in the order they were submitted.
     */
    private val diskIo: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Up to five tasks run at once here; any further tasks wait in the pool's queue until a thread
     * frees up.
     */
    private val networkIo: ExecutorService = Executors.newFixedThreadPool(5)

    /**
     * These lateinit fields are set only in the injected constructor; reading one before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context : Context
    private lateinit var gson: Gson

    private lateinit var netHelper: NetHelper
    private lateinit var prefHelper: PrefHelper
    private lateinit var profileHelper : ProfileHelper

    /**
     * Builds an instance with only the executors created; the lateinit fields stay unset.
     */
    constructor()

    /**
     * Delegating to this() makes the executors get created once, before the injected values are
     * assigned below.
     */
    @Inject
    constructor(context: Context, gson: Gson, netHelper: NetHelper,
                prefHelper: PrefHelper, profileHelper : ProfileHelper) : this() {

        this.context = context
        this.gson = gson

        this.netHelper = netHelper
        this.prefHelper = prefHelper
        this.profileHelper = profileHelper
    }

    /**
     * Returns the injected Context itself on each read, not a copy.
     */
    override val appContext get() = this.context
    override fun getAppGson() = this.gson

    override fun clearProfile() = profileHelper.clearProfile()
    /**
     * setProfile runs before the balance is published to Observers, and saving to preferences
     * comes last. If an earlier step throws, the later steps do not run, so nothing is published
     * or stored.
     */
    override fun initProfile(profile: Profile) {
        profileHelper.setProfile(profile)
        Observers.observerBalance.onNext(profile.balance)
        prefHelper.saveProfile(profile)
    }
    override fun concatBalance(value: Int) = profileHelper.concatBalance(value)
    @get:Throws(EmptyProfileException::class)
    override val currentProfileId get() = profileHelper.getCurrentProfileId()
    @get:Throws(EmptyProfileException::class)
    override val currentProfile get() = profileHelper.getProfile()
    /**
     * Hands out the ProfileHelper itself, so callers can change profile state without going
     * through initProfile or clearProfile.
     */
    override val helper get() = profileHelper


    /**
     * Each member from here to saveProfile forwards to PrefHelper with the same arguments and
     * returns its result unchanged; nothing is cached here.
     */
    override fun loadSessionToken() = prefHelper.loadSessionToken()
    override fun setSessionToken(token: String) = prefHelper.setSessionToken(token)
    override fun loadCryptCert() = prefHelper.loadCryptCert()
    override fun setCryptCert(cert: String) = prefHelper.setCryptCert(cert)
    override fun loadUserId() = prefHelper.loadUserId()
    override fun loadUserName() = prefHelper.loadUserName()
    override fun loadUserCity() = prefHelper.loadUserCity()
    override fun loadUserMail() = prefHelper.loadUserMail()
    override fun loadUserAbout() = prefHelper.loadUserAbout()
    override fun loadUserBalance() = prefHelper.loadUserBalance()
    override fun loadUserSex() = prefHelper.loadUserSex()
    override fun loadUserLat() = prefHelper.loadUserLat()
    override fun loadUserLon() = prefHelper.loadUserLon()
    override fun loadUserBirthDate() = prefHelper.loadUserBirthDate()
    override fun loadUserAvatar() = prefHelper.loadUserAvatar()
    override fun loadUserGallery() = prefHelper.loadUserGallery()
    override fun loadUserFirstReg() =  prefHelper.loadUserFirstReg()
    override fun setUserFirstReg(flag: Boolean) = prefHelper.setUserFirstReg(flag)
    override fun loadUserEnableSearch() = prefHelper.loadUserEnableSearch()
    override fun setUserEnableSearch(flag: Boolean) = prefHelper.setUserEnableSearch(flag)
    override fun loadUserEnableSeen() = prefHelper.loadUserEnableSeen()
    override fun setUserEnableSeen(flag: Boolean)= prefHelper.setUserEnableSeen(flag)
    override fun loadUserGroup() = prefHelper.loadUserGroup()
    override fun setUserGroup(group: GroupEntity?) = prefHelper.setUserGroup(group)
    /**
     * clearUser works on preferences only; clearProfile above is the separate call for the
     * in-memory profile.
     */
    override fun clearUser() = prefHelper.clearUser()
    override fun setDialogFlagWelcome(flag: Boolean) = prefHelper.setDialogFlagWelcome(flag)
    /**
     * Makes the same call that initProfile makes last, but does not set the in-memory profile or
     * publish the balance.
     */
    override fun saveProfile(profile : Profile) = prefHelper.saveProfile(profile)


    /**
     * Each member from here to the end forwards to NetHelper with its arguments unchanged and
     * returns NetHelper's result as is. None of these calls go through the executors declared
     * above.
     */
    override fun getAccountData(mode: Int) = netHelper.getAccountData(mode)
    override fun login(body: LoginRequest) = netHelper.login(body)
    override fun logout() = netHelper.logout()
    override fun confirm(body: ConfirmRequest) = netHelper.confirm(body)
    override fun setSearchable(body: SettingsRequest) = netHelper.setSearchable(body)
    override fun setLocation(body: LocationRequest) = netHelper.setLocation(body)
    override fun editAccount(body: AccountRequest) = netHelper.editAccount(body)
    override fun createGroup(body: GroupRequest) = netHelper.createGroup(body)
    override fun createTempGroup() = netHelper.createTempGroup()
    override fun deleteGroup() = netHelper.deleteGroup()
    override fun makePayment(body: ServerBody) = netHelper.makePayment(body)
    override fun withdrawMoney(body: WithdrawalRequest) = netHelper.withdrawMoney(body)
    override fun getBanList() = netHelper.getBanList()
    override fun deleteFromBanList(id: String, category: Int) = netHelper.deleteFromBanList(id, category)
    override fun insertToBanList(body: BanRequest) = netHelper.insertToBanList(body)
    override fun getUser(id: String) = netHelper.getUser(id)
    /**
     * The map is passed by reference, so later changes the caller makes to it are visible to
     * NetHelper.
     */
    override fun getUsers(map: HashMap<String, String>) = netHelper.getUsers(map)
    override fun getUsersNear() = netHelper.getUsersNear()
    override fun getGroup(id: Int) = netHelper.getGroup(id)
    override fun getGroupComments(id: Int, beforeId: String?) = netHelper.getGroupComments(id, beforeId)
    override fun subscribeToGroup(group: Int) = netHelper.subscribeToGroup(group)
    override fun unsubscribeToGroup(group: Int) = netHelper.unsubscribeToGroup(group)
    override fun deleteMsgFromGroup(group: Int, message: String) = netHelper.deleteMsgFromGroup(group, message)
    override fun postMsgToGroup(group: Int, body: MessageRequest) = netHelper.postMsgToGroup(group, body)
    /**
     * The progress callback f is passed straight on; when it runs, on which thread, and with which
     * range of values is decided inside NetHelper.
     */
    override fun postPhotoToGroup(file: File, f: (Float) -> Unit) = netHelper.postPhotoToGroup(file, f)
    override fun postPhotoToGroupGallery(file: File, f: (Float) -> Unit) = netHelper.postPhotoToGroupGallery(file, f)
    override fun postPhotoToUserGallery(file: File, f: (Float) -> Unit) = netHelper.postPhotoToUserGallery(file, f)
    override fun postPhotoToGroupAvatar(file: File, f: (Float) -> Unit) = netHelper.postPhotoToGroupAvatar(file, f)
    override fun postPhotoToGroupBg(file: File, f: (Float) -> Unit) = netHelper.postPhotoToGroupBg(file, f)
    override fun postPhotoContact(file: File, f: (Float) -> Unit) = netHelper.postPhotoContact(file, f)
    override fun postPhotoAvatar(file: File, f: (Float) -> Unit) = netHelper.postPhotoAvatar(file, f)
    override fun postPhotoAvatarSingle(file: File, f: (Float) -> Unit) = netHelper.postPhotoAvatarSingle(file, f)
    override fun postFileToServer(file: File, f: (Float) -> Unit) = netHelper.postFileToServer(file, f)
    override fun deletePhotoFromGallery(id: Int) = netHelper.deletePhotoFromGallery(id)
    override fun deletePhotoFromGroupGallery(id: Int) = netHelper.deletePhotoFromGroupGallery(id)
    override fun editPhotoDesc(id: Int, body: PhotoDescRequest) = netHelper.editPhotoDesc(id, body)
    override fun getMyReferrals() = netHelper.getMyReferrals()
    override fun getUserReferrals(id: String) = netHelper.getUserReferrals(id)
    override fun acceptInvitation(body: ReferralRequest) = netHelper.acceptInvitation(body)
    override fun getContacts(body: RequestBody) = netHelper.getContacts(body)
    /**
     * Both lookups take a full URL from the caller rather than building one here.
     */
    override fun getCities(url: String) = netHelper.getCities(url)
    override fun getPlace(url: String) = netHelper.getPlace(url)
    override fun downloadImage(url: String) = netHelper.downloadImage(url)
    override fun editAccountSingle(body : AccountRequest) = netHelper.editAccountSingle(body)
    /**
     * The callback goes to NetHelper unwrapped, so its calls come from wherever NetHelper makes
     * them.
     */
    override fun downloadFile(fileUrl: String, callback: DownloadCallback<Int>) =
        netHelper.downloadFile(fileUrl, callback)
}
