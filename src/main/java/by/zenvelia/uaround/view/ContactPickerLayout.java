/*
 * Shows a selectable list of contacts with a progress indicator and an accept button, and hands
 * the chosen contacts to an IContactPicker. The list comes either straight from the caller through
 * the two-argument setContactPicker, or from the server when a ProfileHelper was set before the
 * one-argument overload is called. The views and the adapter are built on the first attach. The
 * progress indicator is hidden once data reaches the adapter, and pressing accept disables the
 * button and reports the adapter's current selection.
 */
package by.zenvelia.uaround.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresPermission;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.entity.contacts.UAContactManager;
import by.zenvelia.uaround.interfaces.IContactPicker;
import by.zenvelia.uaround.interfaces.IPhoneContactPicker;
import by.zenvelia.uaround.ui.adapter.UAContactPickerAdapter;

import java.util.List;

public class ContactPickerLayout extends RelativeLayout implements View.OnClickListener {

    private UAContactPickerAdapter adapter;
    /**
     * Receives the picked contacts and load failures; it stays null until a setContactPicker
     * overload runs, and until then accept does nothing.
     */
    private IContactPicker iContactPicker;
    private ProfileHelper profileHelper;

    public ContactPickerLayout(Context context) {
        super(context);
    }

    public ContactPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactPickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Views and the adapter exist only after attach, so both setContactPicker overloads depend
        // on this having run. They are made on the first attach only, so a re-attached view keeps
        // its list and loaded contacts.
        if (adapter != null) return;
        inflate(getContext(), R.layout.contact_picker_view, this);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UAContactPickerAdapter(getContext());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.accept).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The button is disabled before the callback, and nothing in this class enables it again,
        // so each picker reports one selection.
        if (iContactPicker != null && adapter != null) {
            findViewById(R.id.accept).setEnabled(false);
            iContactPicker.onContactsPicked(adapter.getSelected());
        }
    }

    /**
     * Server loading starts here only if setProfileHelper was called first; in the other order no
     * request is made and the progress indicator stays shown.
     */
    @RequiresPermission(allOf = {"android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS",
            "android.permission.GET_ACCOUNTS"})
    public void setContactPicker(IContactPicker iContactPicker) {
        this.iContactPicker = iContactPicker;

        if (profileHelper != null)
            fillContacts();
    }

    /**
     * Shows the given list without a server request; any exception from filling the adapter or
     * hiding the progress view is printed and swallowed.
     */
    public void setContactPicker(IContactPicker iContactPicker, List<UAContact> contactList) {
        this.iContactPicker = iContactPicker;

        try {
            adapter.setData(contactList);
            findViewById(R.id.progress).setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillContacts() {
        new UAContactManager().getContactsFromServer(profileHelper, getContext(), new IPhoneContactPicker() {
            @Override
            public void onFailed() {
                // Failures go to the picker set by setContactPicker, and the list is left as it
                // was.
                iContactPicker.onContactsFailedToLoad();
            }

            @Override
            public void onPhoneContacts(List<UAContact> list) {

            }

            // Only the server list fills the adapter; contacts passed to onPhoneContacts are
            // ignored.
            @Override
            public void onServerContacts(List<UAContact> list) {
                try {
                    adapter.setData(list);
                    findViewById(R.id.progress).setVisibility(GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setProfileHelper(ProfileHelper profileHelper) {
        this.profileHelper = profileHelper;
    }

}
