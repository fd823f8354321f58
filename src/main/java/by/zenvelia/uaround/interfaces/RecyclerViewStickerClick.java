/*
 * Callback that receives the sticker the user tapped in a sticker list.
 */
package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.entity.Sticker;

public interface RecyclerViewStickerClick {
    void onItemClick(Sticker sticker);
}
