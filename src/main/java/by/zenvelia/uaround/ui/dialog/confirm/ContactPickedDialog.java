/*
 * Dialog shown for a picked contact: its confirm button calls the contact, and its cancel button
 * saves the contact to the device address book. Saving first asks for contact permission through
 * the BaseActivity. Once permission is granted, it builds a ContentProviderOperation batch of a
 * raw contact plus name and phone rows. On an RxJava io thread it then optionally downloads the
 * avatar into a cache file and appends a photo row. The finished batch is applied through the
 * ContentResolver on the main thread.
 */
package by.zenvelia.uaround.ui.dialog.confirm;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.text.TextUtils;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.interfaces.IOnPermission;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.utils.Constants;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.KotlinUtilsKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ContactPickedDialog extends ConfirmDialogPattern{

    public ContactPickedDialog(BaseActivity context, UAContact contact) {
        // The second label is the call action and the third is the save action, so onConfirm calls
        // the contact and onCancel saves it.
        super(context, R.drawable.a_contact, context.getString(R.string.pick_action), context.getString(R.string.call),context.getString(R.string.save), new ConfirmDialogOptionSelected() {
            @Override
            public void onConfirm(Object... objects) {
                /**
                 * call this contact*/
                KotlinUtilsKt.callUAroundContact(context, contact);
            }

            @Override
            public void onCancel() {
                //on cancel is save
                /**
                 * save this contact*/
                //first we need to get permissions;
                context.requestPermissionIfNeeded(Constants.ACCESS_CONTACTS, 3, new IOnPermission() {
                    @Override
                    public void onAccess() {
                        try {

                            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                            // The raw contact must stay at index 0, because every later row takes
                            // its RAW_CONTACT_ID by back reference to the result of this first
                            // insert. A null account type and name leave it without a sync
                            // account.
                            ops.add(ContentProviderOperation.newInsert(
                                    ContactsContract.RawContacts.CONTENT_URI)
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                                    .build());

                            // A null name or phone only skips that row. The raw contact is
                            // inserted regardless, so a contact with neither field becomes an
                            // entry with no name or number.
                            if (contact.getName() != null) {
                                // The literal is the MIME type of a structured name row, the same
                                // value as StructuredName.CONTENT_ITEM_TYPE.
                                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                        .withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name")
                                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                                        .build());
                            }


                            if (contact.getPhone() != null) {
                                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
                                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                        .build());
                            }
                            // subscribeOn(Schedulers.io()) makes the map below, including the
                            // network download, run off the main thread; only the subscribe
                            // callbacks move back to the main thread.
                            Observable<ArrayList<ContentProviderOperation>> observable = Observable.just(ops).subscribeOn(Schedulers.io());
                            observable.map(new Function<ArrayList<ContentProviderOperation>, ArrayList<ContentProviderOperation>>() {
                                @Override
                                public ArrayList<ContentProviderOperation> apply(ArrayList<ContentProviderOperation> contentProviderOperations) throws Exception {
                                    String url = contact.getAvatar();
                                    if (!TextUtils.isEmpty(url)) {


                                            // Any exception from here on, such as a malformed URL
                                            // or a failed read, skips the return and ends the
                                            // stream in the error consumer. None of the batch is
                                            // then applied, so the contact is not saved at all.
                                            URL imageUrl = new URL(url);
                                            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                                            conn.connect();
                                            // A non-200 status is logged, and the contact is saved
                                            // without the photo.
                                            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                                //IMAGE LOADING ERROR
                                                UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "uaround", "loading failed ChatBaseActicity(c)");
                                                conn.disconnect();
                                                return contentProviderOperations;
                                            }

                                            conn.getContentLength();
                                            // The image is streamed into a fixed temp file in the
                                            // app's cache and then read back whole for the Photo
                                            // row. Each save overwrites the same file.
                                            File temp = new File(context.getCacheDir(), "uaround_temp.jpeg");
                                            // Both streams are closed and the connection released
                                            // even when the copy throws.
                                            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(temp)) {
                                                // Copies in 4096-byte chunks; read returns -1 at the
                                                // end of the stream, which ends the loop.
                                                byte[] buffer = new byte[4096];
                                                int n = -1;


                                                while ((n = is.read(buffer)) != -1) {
                                                    os.write(buffer, 0, n);
                                                }
                                            } finally {
                                                conn.disconnect();
                                            }


                                            // The photo row reads the downloaded file back as the
                                            // full byte array stored in the PHOTO column.
                                            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                                    .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
                                                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, readFile(temp))
                                                    .build());

                                    }
                                    return contentProviderOperations;
                                }

                                 // Helper for the photo row; the RandomAccessFile is closed in
                                 // finally even when reading fails.
                                 public  byte[] readFile(File data) throws IOException {
                                    RandomAccessFile f = new RandomAccessFile(data, "r");
                                    try {
                                        long longlength = f.length();
                                        // The cast and the comparison reject lengths that do not
                                        // fit in an int. For example, a 3 GB file casts to a
                                        // different value than its long length, so an IOException
                                        // is thrown instead of allocating a wrong-sized array.
                                        int length = (int) longlength;
                                        if (length != longlength)
                                            throw new IOException("File size >= 2 GB");
                                        byte[] filedata = new byte[length];
                                        // readFully fills the whole array or throws, so a file
                                        // shorter than its reported length fails rather than
                                        // leaving trailing zero bytes.
                                        f.readFully(filedata);
                                        return filedata;
                                    } finally {
                                        f.close();
                                    }
                                }
                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<ContentProviderOperation>>() {
                                @Override
                                public void accept(ArrayList<ContentProviderOperation> batch) throws Exception {
                                    // applyBatch runs the operations in list order, so the back
                                    // references to index 0 resolve. An exception it throws is
                                    // routed to the error consumer below.
                                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, batch);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failed save (no network, a refused batch) is only logged;
                                    // rethrowing here would crash the app.
                                    throwable.printStackTrace();
                                }
                            });
                        } catch (Exception e) {
                            // This only catches failures while building the batch and subscribing;
                            // errors inside the stream reach the error consumer instead.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });
    }

}
