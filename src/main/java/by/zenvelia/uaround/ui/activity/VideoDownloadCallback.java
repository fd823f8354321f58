/*
 * Supplies the URL of VideoActivity's video file to a download task through getUrl. The success,
 * error and setUrl callbacks have empty bodies.
 */
package by.zenvelia.uaround.ui.activity;

import by.zenvelia.uaround.entity.message.BodyVideo;
import by.zenvelia.uaround.task.DownloadCallback;
import by.zenvelia.uaround.task.ExceptionWrapper;

import org.jetbrains.annotations.NotNull;

class VideoDownloadCallback implements DownloadCallback<Integer> {

    final VideoActivity activity;
    final BodyVideo video;

    VideoDownloadCallback(VideoActivity activity, BodyVideo video) {
        this.activity = activity;
        this.video = video;
    }

    @Override
    public void onSuccess(@org.jetbrains.annotations.Nullable Integer data) {
    }

    @Override
    public void setUrl(@NotNull String url) {
    }

    @Override
    public void onError(@NotNull ExceptionWrapper exception) {
    }

    @NotNull
    @Override
    public String getUrl() {
        // The URL is read from the video's file entry on each call, not stored in this object.
        return video.getVideoFile().getUrlToFile();
    }
}
