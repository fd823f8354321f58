/*
 * Collects the device's phone-book contacts, sends them to the server, and stores the server's
 * matching users in the local database. getContactsFromServer must be the entry point, because it
 * creates the Handler that every result is posted through. That Handler binds to the calling
 * thread's Looper, so the calling thread needs one. readPhoneContacts runs on a new thread and
 * hands its sorted list to sendLocalProfiles. sendLocalProfiles first reports the raw phone
 * contacts, then encrypts a JSON map of phone to name and sends it through
 * profileHelper.getContacts. Server replies are merged with local phone numbers, written to the
 * database, and the full stored list is reported through the picker.
 */
package by.zenvelia.uaround.entity.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Patterns;

import by.zenvelia.uaround.db.DBHelper;
import by.zenvelia.uaround.db.beans.DataKt;
import by.zenvelia.uaround.db.beans.UAUser;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.interfaces.IContactPicker;
import by.zenvelia.uaround.interfaces.IPhoneContactPicker;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.ContactsResponse;
import by.zenvelia.uaround.utils.EncryptionUtils;
import by.zenvelia.uaround.utils.IgnoreCaseComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class UAContactManager {
    /**
     * Created again on each getContactsFromServer call; picker callbacks are posted through it, so
     * they run on the thread that made that call rather than on the reader or network threads.
     */
    private Handler handler;

    public void getContactsFromServer(ProfileHelper profileHelper, Context context, IPhoneContactPicker iContactPicker){
        handler = new Handler();
        sendLocalProfiles(profileHelper, context, iContactPicker);
    }

    private void sendLocalProfiles(final ProfileHelper profileHelper, final Context context, final IPhoneContactPicker iContactPicker){
        readPhoneContacts(context, new IContactPicker() {
            @Override
            public void onContactsPicked(final List<UAContact> phoneContacts) {
                // With no usable phone contacts no request is sent: the empty list goes straight
                // to onServerContacts, and onPhoneContacts is not called.
                if(phoneContacts.isEmpty()){
                    handler.post(() -> iContactPicker.onServerContacts(phoneContacts));
                    return;
                }
                // The local list is reported first, before the server round trip finishes.
                handler.post(() -> iContactPicker.onPhoneContacts(phoneContacts));
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject phonesObject = new JSONObject();
                    for(UAContact uaContact : phoneContacts){
                        JSONObject o = new JSONObject();
                        o.put("name", uaContact.getName());
                        // The key is the contact's phone stripped of everything but letters,
                        // digits and '+', so "+1 (234) 567-89" becomes "+123456789". If two
                        // contacts normalise to the same key, the later name overwrites the
                        // earlier one.
                        phonesObject.put(uaContact.getPhone().replaceAll("[^a-zA-Z0-9+]+", "") , o);
                    }
                    mainObject.put("phones", phonesObject);

                    // The JSON text, shaped as {"phones": {number: {"name": ...}}}, is encrypted
                    // with the profile helper and sent as a text/plain body.
                    EncryptionUtils encryptionUtils = new EncryptionUtils(mainObject.toString(), profileHelper);
                    String body = encryptionUtils.getResult();
                    RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), body);

                    profileHelper.getContacts(requestBody, new Callback<ContactsResponse>() {
                        @Override
                        public void onSuccess(ContactsResponse response) {
                            if (response.getContacts() != null) {
                                // Each key of the reply map becomes the contact's ID in the
                                // database.
                                for (String key : response.getContacts().keySet()) {
                                    UAUser uaUser = response.getContacts().get(key);
                                    // A user with no user record or no avatar gets an empty
                                    // WebImage instead.
                                    WebImage wi = (uaUser.getUser() != null && uaUser.getUser().getAvatar() != null)
                                            ? DataKt.toWebImage(uaUser.getUser().getAvatar())
                                            : new WebImage();
                                    String name = uaUser.getName();
                                    UAContact uaContact = new UAContact(name, wi.getUrl(), key);
                                    // Phones are copied from local contacts whose name equals the
                                    // server name exactly. If several match, the last one in
                                    // sorted order wins; with no match, none are copied.
                                    for(UAContact phoneContact : phoneContacts){
                                        if(phoneContact.getName().equals(name)){
                                            uaContact.setPhones(phoneContact.getPhones());
                                        }
                                    }
                                    try {
                                        // This works as an upsert by ID: the row is updated when
                                        // one already exists for this key, and inserted otherwise.
                                        // A failure is printed and the loop moves on to the next
                                        // contact.
                                        if(DBHelper.getInstance(profileHelper.getCurrentProfileId())
                                                .getContactByID(key) != null){
                                            DBHelper.getInstance(profileHelper.getCurrentProfileId()).updateContact(uaContact, profileHelper);
                                        } else {
                                            DBHelper.getInstance(profileHelper.getCurrentProfileId()).createContact(uaContact, profileHelper);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The reported list is everything stored for the current profile,
                                // not only the contacts in this reply.
                                handler.post(() -> {
                                    try {
                                        iContactPicker.onServerContacts(DBHelper
                                                .getInstance(profileHelper.getCurrentProfileId())
                                                .getAllUAContacts());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                });
                            } else {
                                // A reply without a contacts map counts as a failure.
                                handler.post(iContactPicker::onFailed);
                            }
                        }

                        @Override
                        public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                            handler.post(iContactPicker::onFailed);
                        }
                    });
                } catch (Exception e) {
                    // JSON, encryption or request-building errors end here, after onPhoneContacts
                    // has already been posted.
                    handler.post(iContactPicker::onFailed);
                }
            }

            @Override
            public void onContactsFailedToLoad() {

            }
        });
    }

    /**
     * Runs the contacts query on a new thread and calls onContactsPicked from that same thread,
     * which is why sendLocalProfiles posts every result to the handler.
     */
    private void readPhoneContacts(final Context context, final IContactPicker iContactPicker){
        new Thread(() -> {
            List<UAContact> result = new ArrayList<>();
            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            // A null cursor is treated as zero rows, so an empty result is delivered.
            if ((cur != null ? cur.getCount() : 0) > 0) {
                while (cur != null && cur.moveToNext()) {
                    UAContact uaContact = new UAContact();
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // skip unnamed contacts and those named by an e-mail address
                    if(name == null || name.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(name).matches()){
                        continue;
                    }
                    String photoUri = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                    uaContact.setAvatar(photoUri);
                    uaContact.setName(name);
                    // HAS_PHONE_NUMBER is read as a string and parsed. Only contacts flagged with
                    // a number get the second query against the phone table, filtered by this
                    // contact's ID.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                            // Empty numbers and exact duplicates are dropped. The same number
                            // written with different formatting is kept twice.
                            if(!phoneNo.isEmpty() && !uaContact.getPhones().contains(phoneNo)){
                                uaContact.getPhones().add(phoneNo);
                            }
                        }
                        pCur.close();
                    }
                    uaContact.setIsPhoneContact(true);
                    // Contacts left with no phone number are not returned.
                    if(!uaContact.getPhones().isEmpty()){
                        result.add(uaContact);
                    }
                }
            }
            if (cur != null) {
                cur.close();
            }
            Collections.sort(result, new IgnoreCaseComparator());
            iContactPicker.onContactsPicked(result);
        }).start();
    }
}
