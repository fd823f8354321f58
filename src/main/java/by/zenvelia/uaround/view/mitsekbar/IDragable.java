/*
 * Contract for a tagged item that attaches to an AgeSeekBar, moves on x/y updates, draws onto a
 * Canvas and exposes a ValueWrapper.
 */
package by.zenvelia.uaround.view.mitsekbar;

import android.graphics.Canvas;

import org.jetbrains.annotations.NotNull;

public interface IDragable extends ITaggable {

    void attachTo(@NotNull AgeSeekBar ageSeekBar);

    void onUpdate(int x, int y);

    void onDraw(@NotNull Canvas canvas);

    @NotNull
    ValueWrapper getDraggableValueWrapper();
}
