// Stand-in for the Mobile Vision barcode detector (Google Play services are not available here):
// QR codes in a frame's bitmap are decoded by ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class BarcodeDetector extends Detector<Barcode> {
    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                Result result = new QRCodeReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                // Puts at most one code per frame, always under key 0, whereas the library reports
                // each code it finds.
                found.put(0, new Barcode(Barcode.QR_CODE, result.getText()));
            } catch (ReaderException e) {
                // no QR code in this frame
            }
        }
        return found;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The formats are ignored, so only QR codes are ever decoded.
         */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
