package by.zenvelia.uaround.ui.fragment;

import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.task.responses.UploadResponse;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.wm.MainViewModel;

import org.jetbrains.annotations.NotNull;

// Puts an uploaded gallery image into its view and reports upload progress.
class EditProfileFragment$2$1 implements MainViewModel.Callback<UploadResponse> {
    final EditProfileFragment$2 parent;

    EditProfileFragment$2$1(EditProfileFragment$2 parent) {
        this.parent = parent;
    }

    /**
     * Wraps the upload response in a gallery item and hands it to the view that started the
     * upload.
     */
    public void onDone(@NotNull UploadResponse result) {
        GalleryItemEntity item = new GalleryItemEntity(result);
        this.parent.galleryView.onLoaded(item);
    }

    /**
     * Progress is shown only while the fragment still has an activity.
     */
    public void onProgress(int percent) {
        if (this.parent.fragment.getActivity() != null) {
            ((BaseActivity)this.parent.fragment.getActivity()).showProgressDialog(Integer.valueOf(percent));
        }

    }
}
