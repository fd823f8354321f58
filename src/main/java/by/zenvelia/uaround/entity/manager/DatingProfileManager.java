/*
 * Fills the registered photo views from a stored Profile and opens the picker a view asks for.
 * fill matches the n-th gallery view to the n-th gallery item, and pickFor sets target before the
 * dialog opens, so the file the host activity returns reaches the view that asked.
 */
package by.zenvelia.uaround.entity.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.entity.Profile;
import by.zenvelia.uaround.interfaces.IBasketCallback;
import by.zenvelia.uaround.interfaces.ILoadable;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.view.AvatarView;
import by.zenvelia.uaround.view.GalleryView;

import java.util.List;

/**
 * The dating profile's photos: the avatar and the gallery, one photo per slot in profile order.
 * Photos are taken with the camera or chosen from the phone's gallery (a gallery slot can also take
 * a video); the host screen's picker hands the file back to onFileSelected / onVideoFileSelected.
 */
public class DatingProfileManager extends AbstractProfileManager {

    public DatingProfileManager(Context context, ProfileHelper profileHelper, IBasketCallback basketCallback) {
        super(context, profileHelper, basketCallback);
    }

    @Override
    protected void fill(Profile profile) {
        List<GalleryItemEntity> gallery = profile.getGallery();
        // Counts gallery views only, so avatar views do not shift which item a slot gets; for
        // views avatar, gallery, gallery and one gallery item, the first slot loads item 0 and the
        // second is cleared.
        int slot = 0;
        for (ILoadable view : views) {
            if (view instanceof AvatarView) {
                if (!profile.getWebImage().isEmpty()) ((AvatarView) view).onLoaded(profile.getWebImage());
            } else if (view instanceof GalleryView) {
                GalleryView galleryView = (GalleryView) view;
                if (slot < gallery.size()) galleryView.onLoaded(gallery.get(slot));
                else if (!galleryView.isEmpty()) galleryView.onDeleted(galleryView.getGalleryItemEntity());
                slot++;
            }
        }
    }

    @Override
    protected void pickFor(ILoadable view) {
        // The attach methods live on BaseActivity; from any other context no dialog opens and
        // target stays as it was.
        if (!(context instanceof BaseActivity)) return;
        BaseActivity activity = (BaseActivity) context;
        target = view;
        ArrayAdapter<String> items = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        items.add(context.getString(R.string.do_photo));
        items.add(context.getString(R.string.choose_photo));
        if (view instanceof GalleryView) items.add(context.getString(R.string.video));
        new AlertDialog.Builder(context)
                .setTitle(R.string.pick_action)
                .setAdapter(items, (dialog, which) -> {
                    // Choice indexes follow the order the items were added; index 2, the video
                    // choice, exists only for gallery slots.
                    if (which == 0) activity.attachCameraPhoto(BaseActivity.PROFILE_CAMERA);
                    else if (which == 1) activity.attachGalleryPhoto(BaseActivity.PROFILE_GALLERY);
                    else activity.attachGalleryVideo(BaseActivity.VIDEO_GALLERY);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
