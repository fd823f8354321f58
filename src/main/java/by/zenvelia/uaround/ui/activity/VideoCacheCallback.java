/*
 * Reacts to the result of a video caching step for VideoActivity. When the result is true, it
 * looks up the cached file for the video in VideoCache. If a file is found, it becomes the
 * activity's fileCache and the source of its video view.
 */
package by.zenvelia.uaround.ui.activity;

import android.net.Uri;

import by.zenvelia.uaround.entity.message.BodyVideo;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.utils.video_cache.FileCache;
import by.zenvelia.uaround.utils.video_cache.VideoCache;

import org.jetbrains.annotations.NotNull;

class VideoCacheCallback implements Callback<Boolean> {

    final VideoActivity activity;
    final BodyVideo video;

    VideoCacheCallback(VideoActivity activity, BodyVideo video) {
        this.activity = activity;
        this.video = video;
    }

    @Override
    public void onSuccess(@org.jetbrains.annotations.Nullable Boolean data) {
        if (data) {
            FileCache cache = VideoCache.get().checkFile(video.getVideoFile());
            if (cache != null) {
                // The activity field and the video view are updated inside runOnUiThread, because
                // views may only be changed on the UI thread. A null lookup leaves the player as
                // it was.
                activity.runOnUiThread(() -> {
                    activity.fileCache = cache;
                    activity.videoView.setVideoURI(Uri.parse(cache.getPath()));
                    activity.videoView.requestFocus();
                });
            }
        }
    }

    @Override
    public void onError(@NotNull ExceptionWrapper exception) {
    }
}
