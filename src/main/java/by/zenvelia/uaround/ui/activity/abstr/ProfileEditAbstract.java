package by.zenvelia.uaround.ui.activity.abstr;

import by.zenvelia.uaround.entity.manager.DatingProfileManager;
import by.zenvelia.uaround.interfaces.IBasketCallback;

import java.io.File;

/**
 * Base of screens that edit the profile's photos through a DatingProfileManager: picked photos and
 * videos go to the manager, which also reports whether any photo is selected.
 */
public abstract class ProfileEditAbstract extends BaseActivity implements IBasketCallback {

    protected DatingProfileManager manager;

    /**
     * Creates the manager and registers the photo slots with it.
     */
    public abstract void initManager();

    @Override
    public void handleGroupGalleryPhoto(String path) {
        if (manager != null) manager.onFileSelected(new File(path));
    }

    @Override
    public void handleVideo(String path) {
        if (manager != null) manager.onVideoFileSelected(new File(path));
    }
}
