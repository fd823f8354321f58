/*
 * Callback told when the user gallery switches to another view mode.
 */
package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.utils.Enums;

public interface IGalleryModeListener {
    void onGalleryModeChange(Enums.USER_GALLERY_VIEW_MODE mode);
}
