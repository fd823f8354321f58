// Stand-in for the phone's own contacts provider (authority com.android.contacts), which
// Robolectric does not have; runs register it for that authority. It holds the contacts written
// into it (a RawContacts row, then Data rows of name and phone, as ContactPickedDialog writes
// them) and answers the queries the app makes: Contacts.CONTENT_URI, and
// CommonDataKinds.Phone.CONTENT_URI with "contact_id = ?". Photos are not kept.
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhoneBookProvider extends ContentProvider {
    /** Contact id (the raw contact's id) to display name. */
    private final Map<Long, String> names = new LinkedHashMap<>();
    /** {contact id, number} */
    private final List<String[]> phones = new ArrayList<>();
    private long dataRows;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("raw_contacts")) {
            long id = names.size() + 1;
            names.put(id, null);
            return ContentUris.withAppendedId(uri, id);
        }
        if (!table.equals("data")) return null;
        long contact = values.getAsLong(Data.RAW_CONTACT_ID);
        String mime = values.getAsString(Data.MIMETYPE);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) names.put(contact, values.getAsString(StructuredName.DISPLAY_NAME));
        else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) phones.add(new String[]{String.valueOf(contact), values.getAsString(Phone.NUMBER)});
        return ContentUris.withAppendedId(uri, ++dataRows);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        if (path.equals("/contacts")) {
            MatrixCursor c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_URI, Contacts.HAS_PHONE_NUMBER});
            names.forEach((id, name) -> c.addRow(new Object[]{id, name, null, phones.stream().anyMatch(p -> p[0].equals(String.valueOf(id))) ? 1 : 0}));
            return c;
        }
        if (path.equals("/data/phones")) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            for (String[] p : phones) if (selection == null || p[0].equals(args[0])) c.addRow(p);
            return c;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
