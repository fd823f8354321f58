/*
 * Links a fragment to its host BaseActivity for incoming files and activity results. On attach it
 * registers itself with the activity as the file-incoming handler, and on detach it removes that
 * registration. Activity results are passed back to the host activity. Every IFileIncoming
 * callback has an empty body, so a subclass overrides only the ones it handles and the rest do
 * nothing.
 */
package by.zenvelia.uaround.ui.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.entity.GroupEntity;
import by.zenvelia.uaround.entity.Sticker;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.interfaces.IFileIncoming;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractBaseFragment extends Fragment implements IFileIncoming {

    /**
     * Registration runs after super.onAttach, and the null check skips it when there is no
     * activity. The host must be a BaseActivity or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setFileIncomingInterface(this);
        }
    }

    /**
     * Undoes the registration from onAttach so the activity stops delivering files to a detached
     * fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).removeFileIncomingInterface(this);
        }
    }

    /**
     * Sends every result to the host activity, so request codes are handled there and not only in
     * this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empty default; a subclass that wants paths of this kind must override it.
     */
    @Override
    public void handleFile(String path) {
        
    }
    
    @Override
    public void handlePhoto(String path) {
        
    }
    
    @Override
    public void handleVideo(String path) {
        
    }

    @Override
    public void handleWallpaper(String path) {

    }

    @Override
    public void handleGetContactCode(UAContact contact) {

    }

    @Override
    public void handleSticker(Sticker sticker) {

    }

    @Override
    public void handleGroupGalleryPhoto(String path) {

    }

    @Override
    public void handleGroupEditCode(GroupEntity entity) {

    }

    @Override
    public void handleGroupBackgroundUpload(String path) {

    }

    @Override
    public void handleGroupGalleryItemChange(GalleryItemEntity galleryItemEntity) {

    }

}
