package by.zenvelia.uaround.ui.fragment;

import by.zenvelia.uaround.entity.FilesFactory;
import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.view.GalleryView;

import java.io.File;
import java.net.URLConnection;

// Gallery uploader of one GalleryView of EditProfileFragment: photos go to the user's gallery,
// videos to the file server; deletions go to the gallery.
class EditProfileFragment$2 implements GalleryView.IUploader {
    final EditProfileFragment fragment;
    final GalleryView galleryView;

    EditProfileFragment$2(EditProfileFragment fragment, GalleryView galleryView) {
        this.fragment = fragment;
        this.galleryView = galleryView;
    }

    @Override
    public void upload(File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        if (mime != null && mime.startsWith("video")) {
            fragment.mainViewModel.sendFileToServer(file, FilesFactory.MIME_TYPE.VIDEO, new EditProfileFragment$2$2(this));
        } else {
            fragment.mainViewModel.sendPhotoToUserGallery(file, new EditProfileFragment$2$1(this));
        }
    }

    @Override
    public void delete(GalleryItemEntity item) {
        fragment.mainViewModel.deletePhotoFromGallery(item.getId(), new EditProfileFragment$2$3(this, item));
    }
}
