/*
 * Lets the user send coins to another profile. Both static starters pass the recipient's 300-size
 * avatar URL as "profile" and object id as "profile.2". onCreate shows the sender and recipient
 * avatars, and a money_out click parses the entered amount and asks TransferViewModel to pay. A
 * non-null result animates the layout into its finished state, shows the transferred amount and
 * wires the exit button. COIN request errors are shown as a toast carrying the error text.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.RequestType;
import by.zenvelia.uaround.db.beans.User;
import by.zenvelia.uaround.entity.Profile;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.wm.BaseViewModel;
import by.zenvelia.uaround.wm.TransferViewModel;

import com.bumptech.glide.Glide;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class TransferActivity extends BaseActivity implements View.OnClickListener {
    @Inject
    ViewModelProvider.Factory viewModelFactory;
    private TransferViewModel transferViewModel;
    private EditText coinsView;
    private String profileImg;
    private String profileId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer);

        coinsView = findViewById(R.id.coins);

        profileImg = getIntent().getStringExtra("profile");
        profileId = getIntent().getStringExtra("profile.2");

        // Any failure while reading the current profile or its avatar URL calls relogin instead of
        // showing the sender's avatar.
        try {
            Glide.with(findViewById(R.id.from_who_avatar))
                    .load(transferViewModel.getProfile().getWebImage().getUrl(WebImage.RESIZE_VALUE.VALUE300))
                    .optionalCircleCrop()
                    .placeholder(R.drawable.no_av_contacts)
                    .into(((ImageView) findViewById(R.id.from_who_avatar)));
        } catch (Exception e) {
            relogin();
        }
        Glide.with(findViewById(R.id.to_who_avatar))
                .load(profileImg)
                .optionalCircleCrop()
                .placeholder(R.drawable.no_av_contacts)
                .into(((ImageView) findViewById(R.id.to_who_avatar)));

        findViewById(R.id.money_out).setOnClickListener(this);

        // The result is reset to null first so the finished state is not replayed for a later
        // observer.
        transferViewModel.getResult().observe(this, coins -> {
            if (coins != null) {
                transferViewModel.getResult().postValue(null);
                ConstraintSet constraintSet = new ConstraintSet();
                ConstraintLayout parentLayout = findViewById(R.id.layout);

                // Constraints come from the animated layout file and are applied to the current
                // views by id.
                constraintSet.clone(getContext(), R.layout.activity_money_transfer_animated);

                // Changes animate only above API 18, where TransitionManager exists; older devices
                // switch straight to the new layout.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                    TransitionManager.beginDelayedTransition(parentLayout);

                constraintSet.applyTo(parentLayout);
                // Exit gets its listener only here, so this class gives it no action until a
                // transfer succeeds.
                findViewById(R.id.exit).setOnClickListener(this);
                ((TextView) findViewById(R.id.coins_transfered)).setText(String.valueOf(coins));
            }
        });
    }

    @Override
    protected BaseViewModel initViewModel() {
        transferViewModel = transferViewModel == null ? getViewModel() : transferViewModel;
        return transferViewModel;
    }

    @Override
    protected void handleErrorRequest(RequestType requestType, String error) {
        // Only COIN errors are shown, using the error text as given; other request types are
        // ignored.
        switch (requestType) {
            case COIN:
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                return;

        }
    }

    @Override
    protected boolean canShowProgress(@Nullable RequestType requestType) {
        // Returns false for every request type.
        return false;
    }

    private TransferViewModel getViewModel() {
        transferViewModel = ViewModelProviders.of(this, viewModelFactory).get(TransferViewModel.class);
        return transferViewModel;
    }

    public static void startActivity(Context context, Profile profile) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("profile", profile.getWebImage().getUrl(WebImage.RESIZE_VALUE.VALUE300));
        intent.putExtra("profile.2", profile.getObjectID());
        context.startActivity(intent);
    }

    public static void startActivity(Context context, User user) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("profile", user.getAvatar().getUrl(WebImage.RESIZE_VALUE.VALUE300));
        intent.putExtra("profile.2", user.getObjectID());
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // For money_out, an empty or zero amount sends nothing, and non-numeric text throws inside
        // the try and is only printed. Entering "150" calls makePayment with 150 for the profile
        // id taken from the intent.
        switch (view.getId()) {
            case R.id.money_out:
                try {
                    long coins;
                    if (!coinsView.getText().toString().isEmpty()
                            && (coins = Long.valueOf(coinsView.getText().toString())) != 0)
                        transferViewModel.makePayment(profileId, (int) coins, profileId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.exit:
                finish();
        }
    }
}
