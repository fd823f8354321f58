package by.zenvelia.uaround.ui.fragment;

import by.zenvelia.uaround.task.responses.UploadFileResponse;
import by.zenvelia.uaround.wm.MainViewModel;

import org.jetbrains.annotations.NotNull;

class EditProfileFragment$2$2 implements MainViewModel.Callback<UploadFileResponse> {
    final EditProfileFragment$2 parent;

    EditProfileFragment$2$2(EditProfileFragment$2 parent) {
        this.parent = parent;
    }

    /**
     * Both the result and the progress of this upload are ignored.
     */
    public void onDone(@NotNull UploadFileResponse result) {
    }

    public void onProgress(int percent) {
    }
}
