/*
 * Encodes text with ZXing's QRCodeWriter into a module matrix and paints it into an ARGB bitmap.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** QR code images. */
public class QrCodeUtil {
    private static final int DEFAULT_SIZE = 256;

    /** a square QR code of the text, sizePx wide (a default size for 0 or less) */
    public static Bitmap createQr(String content, int sizePx) throws WriterException {
        // E.g. sizePx 0 or -5 gives a 256-pixel square.
        int size = sizePx > 0 ? sizePx : DEFAULT_SIZE;
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major index: pixel (x, y) sits at y * size + x, matching the stride size
                // passed to setPixels; set modules are black.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
