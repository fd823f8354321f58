package by.zenvelia.uaround.ui.fragment;

import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.wm.MainViewModel;

import org.jetbrains.annotations.NotNull;

// Removes a gallery item from its view once the server has deleted it.
class EditProfileFragment$2$3 implements MainViewModel.Callback<BaseResponse> {
    final EditProfileFragment$2 parent;
    final GalleryItemEntity item;

    EditProfileFragment$2$3(EditProfileFragment$2 parent, GalleryItemEntity item) {
        this.parent = parent;
        this.item = item;
    }

    /**
     * Removes exactly the item captured at construction, and only after the deletion callback
     * reports completion.
     */
    public void onDone(@NotNull BaseResponse result) {
        this.parent.galleryView.onDeleted(this.item);
    }

    public void onProgress(int percent) {
    }
}
