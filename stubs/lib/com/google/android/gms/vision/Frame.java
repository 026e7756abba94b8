// Stand-in for a Mobile Vision frame (Google Play services are not available here).
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        /**
         * Builds even when no bitmap was set, whereas the library throws IllegalStateException
         * when no image was given.
         */
        public Frame build() {
            return frame;
        }
    }
}
