/*
 * Shows a screen whose save button starts a paid operation for the current profile. It builds an
 * UpInSearchPurchase body from the current profile id and passes it to ProfileHelper.makePayment,
 * and UpAnketPaymentCallback handles the result.
 */
package by.zenvelia.uaround.ui.activity;

import android.os.Bundle;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.purchases.UpInSearchPurchase;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class UpAnketActivity extends BaseActivity {

    @Inject
    protected ProfileHelper profileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection has to run before super.onCreate so that profileHelper is set before the click
        // handler can use it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_anket);
        this.findViewById(R.id.btnSave).setOnClickListener(v -> {
            try {
                profileHelper.makePayment(new UpInSearchPurchase(profileHelper.getCurrentProfileId()).getBody(),
                        new UpAnketPaymentCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
