/*
 * Pairs a gallery view mode with its shown item for state comparison.
 */
package by.zenvelia.uaround.ui.activity

import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.utils.Enums

internal class GalleryStateContainer(val mode: Enums.USER_GALLERY_VIEW_MODE, val galleryItem: GalleryItemEntity)
