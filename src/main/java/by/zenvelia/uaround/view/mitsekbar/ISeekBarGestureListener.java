/*
 * Callbacks for a seek bar item being focused, moved and released, each given the item's tag and
 * left value.
 */
package by.zenvelia.uaround.view.mitsekbar;

import org.jetbrains.annotations.NotNull;

public interface ISeekBarGestureListener {

    void onSeekbarItemMoved(@NotNull String tag, float leftValue);

    void onSeekbarItemReleased(@NotNull String tag, float leftValue);

    void onSeekbarItemFocused(@NotNull String tag, float leftValue);
}
