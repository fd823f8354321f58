// Stand-in for the WebRTC library (org.webrtc: not served by the registries here, and this
// machine has no camera, microphone or renderer): the classes the call code uses, without media.
package org.webrtc;

import android.util.AttributeSet;
import android.view.SurfaceView;

/** A plain SurfaceView: frames are never drawn. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public SurfaceViewRenderer(android.content.Context context) {
        super(context);
    }

    public SurfaceViewRenderer(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, Object rendererEvents) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setMirror(boolean mirror) {
    }

    public void release() {
    }
}
