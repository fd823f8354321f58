/*
 * Reads the serialized message from the "message" extra and finishes at once if the message or its
 * body is missing. It then builds a black frame with a centered VideoView and a
 * MyVideoKeyboardView along the bottom. Only the first item of the body is checked. A video is
 * played from the cache when VideoCache has it, and otherwise handed to ProfileHelper for download
 * together with two callbacks. Any other kind of file closes the screen. Playback starts only when
 * the player reports that it is prepared.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.message.BodyFile;
import by.zenvelia.uaround.entity.message.BodyFiles;
import by.zenvelia.uaround.entity.message.BodyVideo;
import by.zenvelia.uaround.interfaces.IBodyType;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.utils.video_cache.FileCache;
import by.zenvelia.uaround.utils.video_cache.VideoCache;
import by.zenvelia.uaround.view.MyVideoKeyboardView;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

/**
 * Plays the video of a chat message from the cache, downloading it first when it is not there.
 */
public class VideoActivity extends BaseActivity {

    @Inject
    ProfileHelper profileHelper;

    // Set by VideoCacheCallback once a download has reached the cache.
    FileCache fileCache;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        MessageUAround message = (MessageUAround) getIntent().getSerializableExtra("message");
        if (message == null || message.getMessageBody() == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MyVideoKeyboardView keyboard = new MyVideoKeyboardView(this);
        root.addView(keyboard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        // Playback and the controls start only once the player is prepared. setVideoURI on its own
        // does not start anything.
        videoView.setOnPreparedListener(player -> {
            videoView.start();
            keyboard.init(videoView, 0, true);
        });
        // The body must be a BodyFiles, and only its first entry is played.
        BodyFiles files = (BodyFiles) message.getMessageBody().getDeStatedClone(message);
        BodyFile.checkBodyType(files.get(0), new IBodyType() {
            @Override
            public void video(BodyVideo video) {
                // A null result means the file is not in the cache yet, so it is downloaded
                // instead.
                fileCache = VideoCache.get().checkFile(video.getVideoFile());
                if (fileCache != null) {
                    videoView.setVideoURI(Uri.parse(fileCache.getPath()));
                } else {
                    profileHelper.downloadFile(video.getVideoFile(), new VideoCacheCallback(VideoActivity.this, video),
                            new VideoDownloadCallback(VideoActivity.this, video));
                }
            }

            @Override
            public void file(BodyFile file) {
                finish();
            }
        });
    }

    /**
     * Only the message travels in the intent, as a Serializable under "message", and onCreate
     * reads it back from there.
     */
    public static void startActivity(Context context, MessageUAround message, BodyVideo video) {
        context.startActivity(new Intent(context, VideoActivity.class).putExtra("message", message));
    }
}
