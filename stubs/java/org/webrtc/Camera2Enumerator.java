// Stand-in for the WebRTC library (org.webrtc: not served by the registries here, and this
// machine has no camera, microphone or renderer): the classes the call code uses, without media.
package org.webrtc;

/** This machine has no camera: no device names, so no capturer is ever made. */
public class Camera2Enumerator {
    public Camera2Enumerator(android.content.Context context) {
    }

    public String[] getDeviceNames() {
        return new String[0];
    }

    public boolean isFrontFacing(String deviceName) {
        return false;
    }

    public CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        throw new IllegalArgumentException("no camera " + deviceName);
    }
}
