/*
 * Ten callbacks, one for each kind of result. Six of them get a file path: files, photos, videos,
 * wallpaper, group gallery photos and group background uploads. The other four get an object: a
 * contact, a sticker, a group or a changed gallery item.
 */
package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.entity.GroupEntity;
import by.zenvelia.uaround.entity.Sticker;
import by.zenvelia.uaround.entity.contacts.UAContact;

/** Receives what the host activity got back from a picker, camera or other screen. */
public interface IFileIncoming {
    void handleFile(String path);

    void handlePhoto(String path);

    void handleVideo(String path);

    void handleWallpaper(String path);

    void handleGetContactCode(UAContact contact);

    void handleSticker(Sticker sticker);

    void handleGroupGalleryPhoto(String path);

    void handleGroupEditCode(GroupEntity entity);

    void handleGroupBackgroundUpload(String path);

    void handleGroupGalleryItemChange(GalleryItemEntity galleryItemEntity);
}
