/*
 * Shows a screen whose save button pays for an operation on the user's own group. It fetches the
 * group from ProfileHelper and shows a toast instead of paying when the group type is
 * MINE_NOT_CREATED. Otherwise it builds an UpGroupPurchase body from the group and passes it to
 * makePayment, with UpGroupPaymentCallback handling the reply.
 */
package by.zenvelia.uaround.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.GroupEntity;
import by.zenvelia.uaround.entity.purchases.UpGroupPurchase;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.utils.Enums;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class UpGroupActivity extends BaseActivity {

    @Inject
    protected ProfileHelper profileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_group);
        this.findViewById(R.id.btnSave).setOnClickListener(v -> {
            try {
                GroupEntity group = profileHelper.getMyGroup();
                // No payment request is sent in this branch, so no callback fires and the screen
                // stays open.
                if (group.getGroupType() == Enums.GROUP_TYPE.MINE_NOT_CREATED) {
                    Toast.makeText(this, getString(R.string.you_have_no_group), Toast.LENGTH_LONG).show();
                }else{
                    profileHelper.makePayment(new UpGroupPurchase(group).getBody(), new UpGroupPaymentCallback(this));
                }
            } catch (Exception e) {
                // Any exception, whether from reading the group or from starting the payment,
                // leads to the not-authorized toast and the splash screen.
                relogin();
            }
        });
    }
}
