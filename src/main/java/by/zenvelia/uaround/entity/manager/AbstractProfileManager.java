package by.zenvelia.uaround.entity.manager;

import android.content.Context;
import android.view.View;

import by.zenvelia.uaround.db.profile.EmptyProfileException;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.Profile;
import by.zenvelia.uaround.interfaces.IBasketCallback;
import by.zenvelia.uaround.interfaces.ILoadable;
import by.zenvelia.uaround.view.AvatarView;
import by.zenvelia.uaround.view.GalleryView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the profile's photo views (avatar, gallery slots) in step with the stored profile, routes a
 * picked photo or video to the view it was picked for, and keeps the basket of gallery photos marked
 * for deletion, reporting to basketCallback whether it is empty.
 */
public abstract class AbstractProfileManager implements GalleryView.ISelectionListener {

    protected final Context context;
    protected final ProfileHelper profileHelper;
    private final IBasketCallback basketCallback;
    protected final List<ILoadable> views = new ArrayList<>();
    /** The view the next picked file is for. */
    protected ILoadable target;

    public AbstractProfileManager(Context context, ProfileHelper profileHelper, IBasketCallback basketCallback) {
        this.context = context;
        this.profileHelper = profileHelper;
        this.basketCallback = basketCallback;
    }

    /** Registers a view; a tap on an avatar picks a new photo for it. */
    public void addView(ILoadable view) {
        if (view == null) return;
        views.add(view);
        if (view instanceof GalleryView) ((GalleryView) view).setSelectionListener(this);
        if (view instanceof AvatarView) ((View) view).setOnClickListener(v -> pickFor(view));
    }

    /** Fills the views from the stored profile. */
    public void init() throws EmptyProfileException {
        fill(profileHelper.getProfile());
    }

    /** Fills the views again after the profile has changed. */
    public void reInit() throws EmptyProfileException {
        init();
    }

    protected abstract void fill(Profile profile);

    /** Lets the user pick a file for view; the result comes back through onFileSelected. */
    protected abstract void pickFor(ILoadable view);

    /** Picks a photo for the first free gallery slot (or the avatar when there are no slots). */
    public void loadImageInto() {
        ILoadable free = firstFreeSlot();
        if (free != null) pickFor(free);
    }

    private ILoadable firstFreeSlot() {
        boolean hasSlots = false;
        for (ILoadable view : views) {
            if (view instanceof GalleryView) {
                hasSlots = true;
                if (((GalleryView) view).isEmpty()) return view;
            }
        }
        return hasSlots ? null : first(AvatarView.class);
    }

    private ILoadable first(Class<?> type) {
        for (ILoadable view : views) if (type.isInstance(view)) return view;
        return null;
    }

    /** Uploads a picked photo through the view it was picked for. */
    public void onFileSelected(File file) {
        ILoadable view = target != null ? target : firstFreeSlot();
        target = null;
        if (view instanceof AvatarView) ((AvatarView) view).upload(file);
        else if (view instanceof GalleryView) ((GalleryView) view).upload(file);
    }

    /** Videos go to a gallery slot only. */
    public void onVideoFileSelected(File file) {
        ILoadable view = target instanceof GalleryView ? target : firstFreeSlot();
        target = null;
        if (view instanceof GalleryView) ((GalleryView) view).upload(file);
    }

    /** The gallery slots marked for deletion. */
    public List<GalleryView> getItemsToDelete() {
        List<GalleryView> marked = new ArrayList<>();
        for (ILoadable view : views) {
            if (view instanceof GalleryView && ((GalleryView) view).isSelected()) marked.add((GalleryView) view);
        }
        return marked;
    }

    public int getItemsToDeleteSize() {
        return getItemsToDelete().size();
    }

    /** Deletes the marked photos; each slot clears (and leaves the basket) when the server confirms. */
    public void deleteSelected() {
        for (GalleryView view : getItemsToDelete()) view.delete();
    }

    @Override
    public void onSelectionChanged(GalleryView view) {
        if (basketCallback == null) return;
        if (getItemsToDeleteSize() == 0) basketCallback.onBasketEmpty();
        else basketCallback.onBasketNotEmpty();
    }
}
