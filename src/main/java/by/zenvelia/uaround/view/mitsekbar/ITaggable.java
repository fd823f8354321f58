/*
 * Gives an object a non-null string tag that identifies it.
 */
package by.zenvelia.uaround.view.mitsekbar;

import org.jetbrains.annotations.NotNull;

public interface ITaggable {
    @NotNull
    String getTag();
}
