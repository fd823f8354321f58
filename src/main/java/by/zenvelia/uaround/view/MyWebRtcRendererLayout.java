/*
 * Hosts the local and remote WebRTC video surfaces of a call and switches the surrounding call
 * screen between an idle layout and a full-screen layout. initCall must run first: it inflates
 * both renderers, creates one EglBase shared by both and keeps the root layout that gets animated.
 * A visibility change on either renderer enables or disables it and then decides whether the
 * screen acts as a video call or falls back to a phone call. A tap toggles full screen while any
 * renderer is visible.
 */
package by.zenvelia.uaround.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.ui.activity.call.CallActivity;
import by.zenvelia.uaround.utils.ContextKt;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

public class MyWebRtcRendererLayout extends ConstraintLayout implements View.OnClickListener {

    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRenderer;

    /**
     * Tracks which layout root currently shows; only setDefaultSize and setFullScreen change it.
     */
    private boolean isFullScreen = false;

    private ConstraintLayout root;
    private EglBase eglBase;

    public MyWebRtcRendererLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initCall(ConstraintLayout root) {
        this.root = root;

        inflate(getContext(), R.layout.webrtc_renderer_layout, this);

        localRender = findViewById(R.id.local_video_view);
        remoteRenderer = findViewById(R.id.remote_video_view);

        // One EGL context is created and shared by both renderers, and getEglBase exposes it to
        // callers.
        eglBase = EglBase.create();

        localRender.init(eglBase.getEglBaseContext(), null);
        remoteRenderer.init(eglBase.getEglBaseContext(), null);

        remoteRenderer.setEnableHardwareScaler(true);
        // Media-overlay Z order draws the local surface above the remote one where they overlap.
        localRender.setZOrderMediaOverlay(true);
        localRender.setEnableHardwareScaler(true);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(isRemoteRendererVisible() || isLocalRendererVisible())
            resizeVideoViews();
    }

    public void setLocalRendererVisibility(int visibility) {
        setRendererVisibility(localRender, visibility);
        checkViewVisibility();
    }

    public boolean isLocalRendererVisible() {
        return localRender.getVisibility() == View.VISIBLE;
    }

    public boolean isRemoteRendererVisible() {
        return remoteRenderer.getVisibility() == View.VISIBLE;
    }

    public void setRemoteRendererVisibility(int visibility) {
        setRendererVisibility(remoteRenderer, visibility);
        checkViewVisibility();
    }

    /**
     * If either renderer is visible, the layout turns black and visible and the activity is told
     * it is a video call. With both hidden it turns transparent and invisible, switches the
     * activity to phone-call mode and returns root to the idle layout. The context must be a
     * CallActivity.
     */
    private void checkViewVisibility() {
        if(localRender.getVisibility() == View.VISIBLE || remoteRenderer.getVisibility() == View.VISIBLE) {
            setBackgroundColor(Color.BLACK);
            setVisibility(View.VISIBLE);
            ((CallActivity)getContext()).onVideoCall();
        } else {
            setBackgroundColor(Color.TRANSPARENT);
            setVisibility(View.INVISIBLE);
            ((CallActivity)getContext()).onPhoneCall();
            setDefaultSize();
        }
    }

    public void setRendererVisibility(SurfaceViewRenderer renderer, int visibility) {
        // INVISIBLE and GONE both disable the renderer; only VISIBLE enables it.
        if(visibility != View.VISIBLE) renderer.setEnabled(false);
        else renderer.setEnabled(true);
        renderer.setVisibility(visibility);
    }

    private void setDefaultSize() {
        ContextKt.animateLayout(getContext(), root, R.layout.activity_call_idle);
        isFullScreen = false;
    }

    private void setFullScreen() {
        ContextKt.animateLayout(getContext(), root, R.layout.activity_call_fullscreen);
        isFullScreen = true;
    }

    /**
     * Toggles between the two layouts, for example a first tap goes full screen and a second tap
     * returns to idle.
     */
    private void resizeVideoViews() {
        if(isFullScreen) {
            setDefaultSize();
        } else {
            setFullScreen();
        }
    }

    public SurfaceViewRenderer getLocalRender() {
        return localRender;
    }

    public SurfaceViewRenderer getRemoteRenderer() {
        return remoteRenderer;
    }

    public EglBase getEglBase() {
        return eglBase;
    }

}
