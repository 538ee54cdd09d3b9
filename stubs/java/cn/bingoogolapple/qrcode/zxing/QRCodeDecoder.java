// Stand-in for BGA QRCode's QR code picture decoder (not served by any registry here).
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the QR code in a picture file with ZXing core.
 */
public class QRCodeDecoder {

    private QRCodeDecoder() {
    }

    /**
     * Decodes the QR code in the picture at the given path. Runs synchronously.
     *
     * @param picturePath a picture file
     * @return the code's text, or null when the file cannot be read or holds no readable QR code
     */
    public static String syncDecodeQRCode(String picturePath) {
        if (picturePath == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            try {
                return decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            } catch (Exception e) {
                // A second try with the other binarizer reads some low-contrast pictures.
                return decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String decode(BinaryBitmap bitmap, Map<DecodeHintType, Object> hints)
            throws Exception {
        // Only QR codes are read here, with ZXing's QRCodeReader; the real BGA decoder uses a
        // MultiFormatReader with hints for many barcode formats.
        Result result = new QRCodeReader().decode(bitmap, hints);
        return result.getText();
    }
}
