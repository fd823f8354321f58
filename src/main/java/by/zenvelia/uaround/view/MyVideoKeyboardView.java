/*
 * Playback controls for a VideoView owned elsewhere: a play/pause button and a seek bar scaled to
 * the video's length. init binds the video and starts a one-second poll that moves the seek bar to
 * the current position while the video plays. The poll stops by itself once playback stops, and
 * the play button restarts it. The controls are inflated on the first attach, so init and clicks
 * need that attach to have happened.
 */
package by.zenvelia.uaround.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import by.zenvelia.uaround.R;

public class MyVideoKeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Supplied by init; the seek bar listener, the poll and the button all use it, so they need
     * init to have run.
     */
    private VideoView videoView;
    private SeekBar seekBar;
    private ImageView play;

    public MyVideoKeyboardView(Context context) {
        super(context);
    }

    public MyVideoKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set up on the first attach only, so a re-attached view keeps one set of controls
        if (play != null) return;
        inflate(getContext(), R.layout.video_keyboard, this);
        play = findViewById(R.id.play);
        play.setOnClickListener(this);

        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video; progress set by the poll reports fromUser as
                // false and so does not seek back.
                if(fromUser)
                    videoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Moves the bar to the current position and posts itself again after 1000 ms only while the
     * video plays, so after a pause the bar stays at the paused position.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if(seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
            }

            if(videoView.isPlaying()) {
                seekBar.postDelayed(onEverySecond, 1000);
            }

        }
    };

    public void init(VideoView videoView, int currentPosition, boolean isPlaying) {
        this.videoView = videoView;

        if (isPlaying) {
            play.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            play.setImageResource(android.R.drawable.ic_media_play);
        }

        setVisibility(View.VISIBLE);

        // Max and progress are both in VideoView milliseconds, for example a 90 s clip gives a max
        // of 90000.
        seekBar.setMax(videoView.getDuration());
        seekBar.setProgress(currentPosition);

        // The first update comes one second later; until then the bar shows the given
        // currentPosition.
        seekBar.postDelayed(onEverySecond, 1000);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.play) {
            try {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    videoView.start();
                    // Restarts the poll, which stopped after the last pause.
                    seekBar.post(onEverySecond);
                    play.setImageResource(android.R.drawable.ic_media_pause);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
