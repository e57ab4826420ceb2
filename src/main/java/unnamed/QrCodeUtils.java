/*
 * Encodes text as a QR bitmap with zxing, turning each cell of the bit matrix into one ARGB pixel.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes (zxing).
 */
public class QrCodeUtils {
    /** The text as a black-on-white QR code about sizePx square; null for empty text. */
    public static Bitmap createQrCode(String content, int sizePx) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A one-module quiet zone, so the code itself fills more of the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // zxing scales the code to the requested size but returns a larger matrix when the
            // text needs more modules than fit. The width and height are therefore read from the
            // matrix rather than taken from sizePx.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index y * width + x, the layout Bitmap.createBitmap expects for a
                // stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
