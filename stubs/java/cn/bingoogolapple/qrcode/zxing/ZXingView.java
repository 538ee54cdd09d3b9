// Stand-in for BGA QRCode's ZXingView, the ZXing-backed scanner view (not served by any registry here).
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.BarcodeType;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * The scanner view of {@link QRCodeView} whose decoding would be done by ZXing. The camera is a
 * plain stand-in, so the type and hints are ignored.
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context) {
        super(context);
    }

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub ignores both arguments; the real ZXingView builds its reader's decode hints from
     * them.
     */
    @Override
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hints) {
    }
}
