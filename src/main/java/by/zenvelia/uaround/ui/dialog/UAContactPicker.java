/*
 * Builds the picker view in code and stretches the window to fill the screen. The view is given
 * the profile helper and a wrapping listener. Both outcomes first dismiss the dialog and then
 * forward to the caller's picker, so the dialog is already closed when the caller's code runs.
 */
package by.zenvelia.uaround.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.interfaces.IContactPicker;
import by.zenvelia.uaround.view.ContactPickerLayout;

import java.util.List;

/**
 * Full-screen dialog around a ContactPickerLayout: loads the user's app contacts and hands the
 * picked ones to the picker, closing itself once they are picked or failed to load.
 */
public class UAContactPicker extends AwesomeDialog {
    private final ProfileHelper profileHelper;
    private final IContactPicker picker;

    public UAContactPicker(ProfileHelper profileHelper, Context context, IContactPicker picker) {
        super(context);
        this.profileHelper = profileHelper;
        this.picker = picker;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView below, or requesting the feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ContactPickerLayout layout = new ContactPickerLayout(getContext());
        // The white layout covers the transparent window background set by AwesomeDialog.
        layout.setBackgroundColor(Color.WHITE);
        setContentView(layout);
        // Done after setContentView so the window fills the screen instead of wrapping the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setProfileHelper(profileHelper);
        layout.setContactPicker(new IContactPicker() {
            @Override
            public void onContactsPicked(List<UAContact> contacts) {
                dismiss();
                picker.onContactsPicked(contacts);
            }

            @Override
            public void onContactsFailedToLoad() {
                dismiss();
                picker.onContactsFailedToLoad();
            }
        });
    }
}
