// Stand-in for the WebRTC library (org.webrtc: not served by the registries here, and this
// machine has no camera, microphone or renderer): the classes the call code uses, without media.
package org.webrtc;

public interface CameraVideoCapturer {
    void initialize(SurfaceTextureHelper helper, android.content.Context context, CapturerObserver observer);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void switchCamera(Object handler);

    void dispose();
}
