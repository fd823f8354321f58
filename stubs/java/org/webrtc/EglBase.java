// Stand-in for the WebRTC library (org.webrtc: not served by the registries here, and this
// machine has no camera, microphone or renderer): the classes the call code uses, without media.
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
