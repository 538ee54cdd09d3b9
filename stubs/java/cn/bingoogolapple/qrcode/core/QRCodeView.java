// Stand-in for BGA QRCode's QRCodeView camera scanner view (not served by any registry here).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * The scanner view. There is no camera here: the preview is a dark area with a scan frame, and
 * the view only tracks whether the "camera" is started and whether it is spotting. A decoded
 * text reaches the delegate through {@link #deliverScan(String)}, the way a camera frame would.
 */
public abstract class QRCodeView extends FrameLayout {

    /**
     * Callbacks of the scanner.
     */
    public interface Delegate {
        /**
         * A code was read; spotting stops until it is started again.
         *
         * @param result the decoded text
         */
        void onScanQRCodeSuccess(String result);

        /**
         * The camera's surroundings became dark or bright again.
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /**
         * The camera could not be opened.
         */
        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraStarted;
    private boolean spotting;
    private final View scanRect;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        scanRect = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        float density = getResources().getDisplayMetrics().density;
        frame.setStroke((int) (2 * density), Color.GREEN);
        scanRect.setBackground(frame);
        scanRect.setVisibility(GONE);
        int size = (int) (200 * density);
        addView(scanRect, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Sets which codes are looked for, with optional ZXing decode hints.
     */
    public abstract void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hints);

    /**
     * Starts the camera preview.
     */
    public void startCamera() {
        // This stub only sets a flag here; the real BGA QRCodeView opens the camera and starts its
        // preview in this method.
        cameraStarted = true;
    }

    /**
     * Stops spotting and the camera preview.
     */
    public void stopCamera() {
        spotting = false;
        cameraStarted = false;
        scanRect.setVisibility(GONE);
    }

    /**
     * Starts spotting, starting the camera first if it is stopped.
     */
    public void startSpot() {
        if (!cameraStarted) {
            startCamera();
        }
        spotting = true;
    }

    /**
     * Starts spotting and shows the scan frame.
     */
    public void startSpotAndShowRect() {
        startSpot();
        scanRect.setVisibility(VISIBLE);
    }

    /**
     * Releases the view: the camera stops and the delegate is dropped.
     */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * @return whether the view is looking for a code
     */
    public boolean isSpotting() {
        return spotting;
    }

    /**
     * Hands a decoded text to the delegate as a camera frame would: only while the camera is
     * started and spotting. Spotting then stops (the delegate restarts it with
     * {@link #startSpot()}).
     * Call it on the main thread.
     *
     * @return whether the text was delivered
     */
    public boolean deliverScan(String text) {
        if (!cameraStarted || !spotting || delegate == null) {
            return false;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(text);
        return true;
    }
}
