// Stand-in for the Mobile Vision camera source (a device camera, not available here): it keeps its
// settings and logs starting and stopping under the tag "CameraSource"; no frames arrive from it,
// so frames reach the detector only through Detector.receiveFrame.
package com.google.android.gms.vision;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

public class CameraSource {
    private boolean autoFocus;
    private String flashMode;

    public CameraSource start(SurfaceHolder holder) {
        Log.i("CameraSource", "start autoFocus=" + autoFocus + " flash=" + flashMode);
        return this;
    }

    public void stop() {
        Log.i("CameraSource", "stop");
    }

    public void release() {
        stop();
    }

    public static class Builder {
        private final CameraSource source = new CameraSource();

        /**
         * Both arguments are ignored, whereas the library keeps the detector and feeds it camera
         * frames.
         */
        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            source.autoFocus = enabled;
            return this;
        }

        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
