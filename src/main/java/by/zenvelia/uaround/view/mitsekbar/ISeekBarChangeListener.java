/*
 * Callback that receives a seek bar item's tag and its new left value.
 */
package by.zenvelia.uaround.view.mitsekbar;

import org.jetbrains.annotations.NotNull;

public interface ISeekBarChangeListener {

    void onSeekBarValueChange(@NotNull String tag, float leftValue);
}
