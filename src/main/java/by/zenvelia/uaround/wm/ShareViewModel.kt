/*
 * Builds the data for a share screen: it reads the device's contacts, syncs them with the server,
 * and sends text, photos or files to selected contacts. getContacts reads contacts that have phone
 * numbers on an IO thread. It posts an encrypted map of names keyed by phone to the repository,
 * stores the reply in the local database and publishes the database list through uAContacts. The
 * upload methods post a file through the repository, then save a chat message for each contact and
 * push it over the socket. The public size counter drops by one per upload attempt, and a success
 * callback posts finish once size reaches zero or below.
 */
package by.zenvelia.uaround.wm

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.provider.ContactsContract
import android.util.Patterns

import androidx.annotation.RequiresPermission
import androidx.lifecycle.MutableLiveData

import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.beans.NetworkState
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.db.beans.toWebImage
import by.zenvelia.uaround.entity.ApplicationError
import by.zenvelia.uaround.entity.FilesFactory
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.message.BodyFiles
import by.zenvelia.uaround.entity.message.BodyVideo
import by.zenvelia.uaround.interfaces.IBodyType
import by.zenvelia.uaround.repo.RepoHelper
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.ContactsResponse
import by.zenvelia.uaround.utils.Constants
import by.zenvelia.uaround.utils.EncryptionUtils
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.IgnoreCaseComparator
import by.zenvelia.uaround.utils.Utils
import by.zenvelia.uaround.utils.samsung_camera_path.CameraImage
import by.zenvelia.uaround.utils.video_cache.FileCache
import by.zenvelia.uaround.utils.video_cache.VideoCache

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Collections

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ShareViewModel() : BaseViewModel() {

    /**
     * Gets the empty phone-contact list when the device has no usable contacts; otherwise it gets
     * every contact stored in the local database after the sync.
     */
    val uAContacts = MutableLiveData<List<UAContact>>()
    val finish = MutableLiveData<Boolean>()
    /**
     * Is decremented once per photo or file attempt, whether it is rejected or uploaded, and
     * checked against zero only after a successful upload.
     */
    var size: Int = 0
    /**
     * Written inside flatMap on the IO thread and read later in the success callback. It stays
     * empty when the device has no usable contacts, which makes that callback post an empty list.
     */
    private var phoneContacts: List<UAContact> = emptyList()

    /**
     * Injection entry point: it sets the repository field that BaseViewModel holds and that every
     * method here reads.
     */
    @Inject
    constructor(repository: RepoHelper) : this() {
        this.repository = repository
    }

    @RequiresPermission(allOf = [
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.GET_ACCOUNTS])
    /**
     * The whole chain starts with the contacts query, so no server call is made until the device
     * contacts have been read.
     */
    fun getContacts() {
        val type = RequestType.CONTACTS

        var observable = Observable.fromCallable {
            val uaContacts = ArrayList<UAContact>()
            var contact: UAContact

            val cr = repository.appContext.contentResolver
            val cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)

            // A null cursor or an empty result skips the loop and leaves uaContacts empty, which
            // leads to the no-network branch below.
            if (cur != null && cur.count > 0) {
                while (cur.moveToNext()) {
                    contact = UAContact()

                    val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                    val name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                    // Skips contacts with no display name and contacts whose display name is
                    // itself an email address.
                    if (name != null && name.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
                        contact.avatar = cur.getString(cur.getColumnIndex("photo_uri"))
                        contact.name = name
                        // HAS_PHONE_NUMBER comes back as a string, so it is parsed before the
                        // check; only when it is above zero is the phone table queried.
                        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            // Runs a second query for each contact, filtered by its _ID, to
                            // collect every number stored for that contact.
                            val pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                arrayOf(id), null)

                            pCur!!.let {
                                while (pCur.moveToNext()) {
                                    val phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    // Removes only exact duplicate strings, so "+1 555" and "1555"
                                    // are both kept.
                                    if (phone.length > 0 && !contact.phones.contains(phone)) {
                                        contact.phones.add(phone)
                                    }
                                }
                                pCur.close()
                            }
                        }
                        contact.setIsPhoneContact(true)

                        // Contacts with no phone number are dropped even though they were marked
                        // as phone contacts above.
                        if (contact.phones.isNotEmpty()) {
                            uaContacts.add(contact)
                        }
                    }
                }
            }
            cur?.close()
            // Sorts in place with IgnoreCaseComparator before the list leaves the callable.
            Collections.sort(uaContacts, IgnoreCaseComparator())

            uaContacts
        }
            .subscribeOn(Schedulers.io())
            .flatMap {
                // With no contacts, a ContactsResponse with an empty map is emitted locally and
                // the server is never called.
                if (it.isEmpty()) {
                    val responseContact = ContactsResponse()
                    responseContact.contacts = mapOf()
                    Observable.just(responseContact)
                } else {
                    phoneContacts = it
                    val json = JSONObject()
                    val phones = JSONObject()
                    for (contact in it) {
                        val item = JSONObject()
                        item.put("name", contact.name)
                        // The key is the phone with every character other than letters, digits and
                        // '+' removed. For example, "+1 (555) 123-45" becomes "+155512345".
                        // JSONObject.put replaces an existing key, so when two contacts normalize
                        // to the same key, the later contact in sorted order wins.
                        phones.put(contact.phone.replace("[^a-zA-Z0-9+]+".toRegex(), ""), item)
                    }
                    json.put("phones", phones)

                    // The JSON is encrypted with the repository's certificate, and the result is
                    // sent as a text/plain body.
                    val cryptKeys = EncryptionUtils(json.toString(), repository.loadCryptCert())
                    val body = RequestBody.create(MediaType.parse("text/plain"), cryptKeys.result)
                    repository.getContacts(body)
                }
            }


        requestWrapper(type, observable, { true },
            {
                // Because phoneContacts is empty here only when the device had no usable contacts,
                // this posts an empty list without touching the database.
                if (phoneContacts.isEmpty()) {
                    uAContacts.postValue(phoneContacts)
                } else {
                    it.contacts?.let {
                        // Each key is a phone string returned by the server, and it becomes the
                        // contact's identifier in the database.
                        for (key in it.keys) {
                            it[key].let {
                                // A contact without an avatar gets the URL of an empty WebImage.
                                val webImage = it?.user?.avatar?.let { it.toWebImage() } ?: WebImage()
                                val uaContact = UAContact(it?.name, webImage.getUrl(), key)

                                // Phones are copied from the device contact with the same name. If
                                // several contacts share that name, the last one in sorted order
                                // wins.
                                for (oldPhone in phoneContacts) {
                                    if (oldPhone.name == it?.name) {
                                        uaContact.phones = oldPhone.phones
                                    }
                                }

                                // Updates the contact if the database already has this key and
                                // creates it otherwise. A failure is printed, and the loop moves
                                // on to the next key.
                                try {
                                    if (DBHelper.getInstance(repository.currentProfileId).getContactByID(key) != null) {
                                        DBHelper.getInstance(repository.currentProfileId).updateContact(uaContact, repository.currentProfileId)
                                    } else {
                                        DBHelper.getInstance(repository.currentProfileId).createContact(uaContact, repository.currentProfileId)
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        // Posts the full stored contact list, not just the contacts returned in
                        // this response.
                        uAContacts.postValue(DBHelper.getInstance(repository.currentProfileId).allUAContacts)

                    }
                }
            })
    }

    fun sendPhotoToServer(pos: Int, contacts: List<UAContact>, file: File, callback: Callback, callbackQueue: CallbackQueue?) {
        // The resized copy is a separate file from the one passed in, and it is the file that gets
        // uploaded and then deleted.
        val reSizedImage = CameraImage(repository.appContext, file.path).resizeAndRotateFileToServer()
        if (reSizedImage != null) {
            requestWrapper(RequestType.UPLOAD,
                repository.postPhotoContact(reSizedImage, { callback.onProgress(it.toInt()) }),
                { true },
                {
                    // Deletes the temporary resized file once the server has accepted the upload.
                    reSizedImage.delete()
                    val webImage = WebImage()
                    webImage.host = it.host
                    webImage.fileName = it.filename
                    webImage.extension = it.extension
                    webImage.dirName = it.dirname

                    // The queue is told about this position before messages go out, and size drops
                    // before the finish check.
                    callbackQueue?.onReady(pos)
                    size--

                    for (contact in contacts) {
                        // Every selected contact gets the same image URL as a separate IMAGE
                        // message.
                        sendMessageViaSocket(contact.objectID, webImage.getUrl(), MessageUAround.CONTENT.IMAGE)
                    }

                    if (size <= 0) {
                        finish.postValue(true)
                    }
                })

        } else {
            // When resizing fails, nothing is uploaded, but the queue is still notified and size
            // still drops, so the count of pending items stays in step.
            requestState.postValue(NetworkState.error("Cannot create resized file", null, RequestType.UPLOAD))
            callbackQueue?.onReady(pos)
            size--
        }
    }

    /**
     * Checks the file size against a limit that depends on the connection before uploading. Every
     * rejection path posts an error state, notifies the queue and decrements size instead of
     * uploading.
     */
    fun sendFileToServer(pos: Int, contacts: List<UAContact>, type: FilesFactory.MIME_TYPE, file: File, callback: Callback, callbackQueue: CallbackQueue?) {
        var canUpload = true
        // On Wi-Fi, only FILE_MAX_WIFI_SIZE applies.
        if (Utils.isWifiAvailable(repository.appContext)) {
            if (file.length() > Constants.FILE_MAX_WIFI_SIZE) {
                EventBus.getDefault().post(ApplicationError(2281))
                canUpload = false
                requestState.postValue(NetworkState.error("Too big size for wifi", null, RequestType.UPLOAD))
                callbackQueue?.onReady(pos)
                size--
            }
        } else {
            val cm = repository.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)
            // Without Wi-Fi, only the mobile network's info is checked. A missing or disconnected
            // mobile network falls to the no-connection branch.
            val activeNetwork = (cm as? ConnectivityManager)?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (activeNetwork != null && activeNetwork.isConnected) {
                // The subtype name "e" or "edge" uses VIDEO_MAX_E. Every other mobile subtype uses
                // VIDEO_MAX_LTE.
                when (activeNetwork.subtypeName.toLowerCase()) {
                    "e", "edge" -> {
                        if (file.length() > Constants.VIDEO_MAX_E) {
                            EventBus.getDefault().post(ApplicationError(2282))
                            canUpload = false
                            requestState.postValue(NetworkState.error("Too big size for network", null, RequestType.UPLOAD))
                            callbackQueue?.onReady(pos)
                            size--
                        }
                    }
                    else -> {
                        if (file.length() > Constants.VIDEO_MAX_LTE) {
                            EventBus.getDefault().post(ApplicationError(2282))
                            canUpload = false
                            requestState.postValue(NetworkState.error("Too big size for network", null, RequestType.UPLOAD))
                            callbackQueue?.onReady(pos)
                            size--
                        }
                    }
                }

            } else {
                canUpload = false
                requestState.postValue(NetworkState.error("No connection", null, RequestType.UPLOAD))
                callbackQueue?.onReady(pos)
                size--
            }
        }

        // canUpload is false only when one of the branches above has already handled this
        // position.
        if (canUpload) {
            requestWrapper(RequestType.UPLOAD,
                repository.postFileToServer(file, { callback.onProgress(it.toInt()) }),
                { true },
                {
                    //store cache
                    val files = it.files?.filter { it.code == null || it.code == 100 || it.code == 101 || it.code == 200 || it.code == 2000 }
                    // Each file with a null code or one of the listed codes is cached, keyed by
                    // its server URL and pointing to the local source path.
                    if (files != null) {
                        val filesAfterUpload = BodyFiles(files, type)
                        for (i in 0 until filesAfterUpload.length()) {
                            val def = filesAfterUpload[i]
                            // Every returned file gets a new cache entry that shares the same
                            // local path, because only one file was uploaded.
                            val videoCache = FileCache()
                            videoCache.path = file.absolutePath
                            // Video and plain-file bodies are cached in the same way; only the
                            // object that supplies urlToFile differs.
                            BodyFile.checkBodyType(def, object : IBodyType {
                                override fun video(video: BodyVideo) {
                                    videoCache.url = video.videoFile.urlToFile
                                    videoCache.lastUsed = System.currentTimeMillis()
                                    VideoCache.get().addVideoCache(videoCache)
                                }

                                override fun file(file: BodyFile) {
                                    videoCache.url = file.urlToFile
                                    videoCache.lastUsed = System.currentTimeMillis()
                                    VideoCache.get().addVideoCache(videoCache)
                                }
                            })
                        }
                    }

                    //send message to all contacts
                    UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "pushFile onResponse call")

                    // The message body is built from the full list of returned files, not the
                    // filtered list used for caching.
                    val bodyFiles = if(it.files != null) BodyFiles(it.files!!, type) else null

                    for (contact in contacts) {
                        sendMessageViaSocket(contact.objectID, bodyFiles?.toJSON().toString(), MessageUAround.CONTENT.FILES)
                    }

                    // The queue is notified only after the messages for every contact have been
                    // sent.
                    callbackQueue?.onReady(pos)
                    size--

                    UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "pushFile onResponse end")

                    //finish
                    if (size <= 0) {
                        finish.postValue(true)
                    }
                })
        }
    }

    /**
     * Saves the message to the current profile's database first, then hands the saved record to
     * WssManager. Any exception from either step is reported as an ExceptionWrapper with code 801.
     */
    private fun sendMessageViaSocket(objectID: String, content: String, type: MessageUAround.CONTENT) {
        try {
            WssManager.sendChatMessage(DBHelper.getInstance(repository.currentProfileId).saveMessage(objectID, content, type, repository.currentProfileId))
        } catch (e: Exception) {
            checkError(ExceptionWrapper("Empty profile", 801), RequestType.UPLOAD)
        }
    }

    /**
     * Sends the same text to each contact and posts finish straight away, without reading or
     * changing size.
     */
    fun sendText(contacts: List<UAContact>, text: StringBuilder) {
        for (contact in contacts) {
            sendMessageViaSocket(contact.objectID, text.toString(), MessageUAround.CONTENT.MESSAGE)
        }
        finish.postValue(true)
    }

    /**
     * Gets upload progress from the repository, converted to an Int.
     */
    interface Callback {
        fun onProgress(progress: Int)
    }

    /**
     * onReady is called once for each position, whether the item was uploaded or rejected before
     * upload.
     */
    interface CallbackQueue{
        fun onReady(pos: Int)
    }
}
