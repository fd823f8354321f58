/*
 * Carries the result of a gallery photo delete request back to the gallery view that asked for it.
 * On success the view is told which item was removed; a failed request leaves the view as it was.
 */
package by.zenvelia.uaround.ui.activity;

import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.view.GalleryView;

import org.jetbrains.annotations.NotNull;

class DeleteResponseCallback implements Callback<BaseResponse> {

    final GalleryItemEntity item;

    final GalleryView galleryView;

    DeleteResponseCallback(GalleryView galleryView, GalleryItemEntity item) {
        this.galleryView = galleryView;
        this.item = item;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        galleryView.onDeleted(item);
    }

    @Override
    public void onError(@NotNull ExceptionWrapper error) {
    }
}
