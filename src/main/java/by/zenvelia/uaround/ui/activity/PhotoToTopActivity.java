/*
 * Lets the user pick one gallery photo and pay to promote it at the TOP1, TOP3 or TOP7 level, and
 * handles uploading and deleting gallery photos. onCreate injects dependencies and gives every
 * gallery view an uploader that calls profileHelper. It then registers nine image views with a
 * DatingProfileManager, which tracks which views are selected. The promote buttons check that
 * exactly one view is selected, then send a purchase body through makePayment. Selection changes
 * show or hide the trash menu item, and the local profile is saved whenever the activity stops.
 */
package by.zenvelia.uaround.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.EmptyProfileException;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.entity.manager.DatingProfileManager;
import by.zenvelia.uaround.entity.purchases.PhotoToTopPurchase;
import by.zenvelia.uaround.flawor.VersionControllerKt;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.interfaces.ILoadable;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.TransactionResponse;
import by.zenvelia.uaround.ui.activity.abstr.ProfileEditAbstract;
import by.zenvelia.uaround.ui.dialog.confirm.ConfirmDialogPattern;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.ViewGroupKt;
import by.zenvelia.uaround.view.GalleryView;

import dagger.android.AndroidInjection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class PhotoToTopActivity extends ProfileEditAbstract implements View.OnClickListener {
    /**
     * Assigned in onPrepareOptionsMenu. onBasketEmpty and onBasketNotEmpty dereference it, so they
     * depend on the menu having been prepared first.
     */
    private MenuItem mTrashCan;
    @Inject
    ProfileHelper profileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so that profileHelper is set before the base class
        // and initManager use it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_to_top);

        findViewById(R.id.add_photo_to_top1).setOnClickListener(this);
        findViewById(R.id.add_photo_to_top3).setOnClickListener(this);
        findViewById(R.id.add_photo_to_top7).setOnClickListener(this);
        // Only children that are GalleryView instances get an uploader; all other children are
        // skipped.
        ViewGroupKt.forEachChild(findViewById(R.id.gallery_holder), view -> {
            if (view instanceof GalleryView) {
                GalleryView galleryView = (GalleryView) view;
                galleryView.setUploader(new GalleryView.IUploader() {
                    @Override
                    public void delete(GalleryItemEntity item) {
                        // The callback keeps both the view and the item, so a successful delete is
                        // reported for exactly this item on this view.
                        profileHelper.deletePhotoFromGallery(item.getId(), new DeleteResponseCallback(galleryView, item));

                    }

                    @Override
                    public void upload(File file) {
                        // The response fills this view.
                        profileHelper.postPhotoToUserGallery(null, file, new UploadResponseCallback(galleryView));
                    }
                });
            }
            // The Kotlin helper expects a function returning Unit, so the Java lambda returns
            // null.
            return null;
        });
        // Runs after setContentView because initManager looks up views in the inflated layout.
        initManager();
    }

    // Exactly one photo has to be selected for a paid operation
    private boolean checkBoxesFeatOperation() {
        // Zero selected items prompts the user to choose a photo; two or more prompts the user to
        // choose only one.
        if (manager.getItemsToDeleteSize() == 0) {
            Toast.makeText(this, getString(R.string.choose_photo_monet), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (manager.getItemsToDeleteSize() > 1) {
            Toast.makeText(this, getString(R.string.choose_one_photo_monet), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // If the selection is invalid, the click stops here and no payment is attempted.
        if (checkBoxesFeatOperation()) {
            switch (v.getId()) {
                case R.id.add_photo_to_top1:
                    uploadImage(Enums.OPERATION.TOP1);
                    break;
                case R.id.add_photo_to_top3:
                    uploadImage(Enums.OPERATION.TOP3);
                    break;
                case R.id.add_photo_to_top7:
                    uploadImage(Enums.OPERATION.TOP7);
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadImage(final Enums.OPERATION operation){
        List<String> urls = new ArrayList<>();
        // Takes the single selected item, whose presence checkBoxesFeatOperation has already
        // ensured. It is cast to GalleryView to reach its image.
        WebImage image = ((GalleryView)manager.getItemsToDelete().get(0)).getGalleryItemEntity().getImage();
        // The same URL is added once per unit, so the list length matches the operation: TOP1
        // gives 1 entry, TOP3 gives 3 and TOP7 gives 7.
        switch (operation){

            case TOP1:
                urls.add(image.getUrl());
                break;
            case TOP3:
                for(int i =0; i<3; i++) urls.add(image.getUrl());
                break;
            case TOP7:
                for(int i =0; i<7; i++) urls.add(image.getUrl());
                break;
        }
        profileHelper.makePayment(new PhotoToTopPurchase(operation, urls).getBody(), new Callback<TransactionResponse>() {
            @Override
            public void onSuccess(TransactionResponse response) {
                try {
                    // Applies the operation's value to the locally held balance. If this throws,
                    // relogin is called, and finish still runs either way.
                    profileHelper.concatBalance(operation.value);
                } catch (Exception e) {
                    relogin();
                }
                finish();
            }

            @Override
            public void onError(@NotNull ExceptionWrapper error) {
                // Codes 400 and 4200 open a dialog offering to buy coins; every other error code
                // is ignored.
                if(error.getCode() == 400 || error.getCode() == 4200) {
                    new ConfirmDialogPattern(getContext(), getString(R.string.need_coins_desc), getString(R.string.buy), getString(R.string.cancel), new ConfirmDialogOptionSelected() {
                        @Override
                        public void onConfirm(Object... param) {
                            // Confirming hands this activity to notEnoughCoins; cancelling only
                            // closes the dialog.
                            VersionControllerKt.notEnoughCoins(PhotoToTopActivity.this);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including the stop that follows finish() after a successful payment.
        saveProfile();
    }

    public void saveProfile() {
        profileHelper.saveCurrentLocal();
    }

    @Override
    public void onBasketEmpty() {
        mTrashCan.setVisible(false);
    }

    @Override
    public void onBasketNotEmpty() {
        mTrashCan.setVisible(true);
    }

    @Override
    public void initManager() {
        try {
            // This activity is passed to the manager, which lets the manager call back into it.
            manager = new DatingProfileManager(getContext(), profileHelper, this);

            // Nine views are registered, avatar0 through avatar8, and all of them are added before
            // init runs.
            manager.addView((ILoadable) findViewById(R.id.relation_avatar0));
            manager.addView((ILoadable) findViewById(R.id.relation_avatar1));
            manager.addView((ILoadable) findViewById(R.id.relation_avatar2));
            manager.addView((ILoadable) findViewById(R.id.relation_avatar3));

            manager.addView((ILoadable) findViewById(R.id.relation_avatar4));
            manager.addView((ILoadable) findViewById(R.id.relation_avatar5));
            manager.addView((ILoadable) findViewById(R.id.relation_avatar6));
            manager.addView((ILoadable) findViewById(R.id.relation_avatar7));
            manager.addView((ILoadable) findViewById(R.id.relation_avatar8));

            manager.init();
        } catch (EmptyProfileException e) {
            // An EmptyProfileException from any step skips every step after it and is only logged.
            Log.d("MMMM", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_photo_to_top_menu, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The trash item starts hidden each time the menu is prepared; the selection callbacks
        // show it again.
        mTrashCan = menu.findItem(R.id.trash);
        mTrashCan.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.trash) {
            // Deletes every selected item, and the menu item is still passed to super afterwards.
            manager.deleteSelected();
        }
        return super.onOptionsItemSelected(item);
    }

}
