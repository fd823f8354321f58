/*
 * Turns a successful photo upload response into a gallery item and hands it to the gallery view
 * that started the upload. A failed upload leaves that view unchanged.
 */
package by.zenvelia.uaround.ui.activity;

import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.UploadResponse;
import by.zenvelia.uaround.view.GalleryView;

import org.jetbrains.annotations.NotNull;

class UploadResponseCallback implements Callback<UploadResponse> {

    final GalleryView galleryView;

    UploadResponseCallback(GalleryView galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public void onSuccess(UploadResponse response) {
        // The entity is built directly from the response, so the view receives whatever the
        // response carries.
        GalleryItemEntity item = new GalleryItemEntity(response);
        galleryView.onLoaded(item);
    }

    @Override
    public void onError(@NotNull ExceptionWrapper error) {
    }
}
