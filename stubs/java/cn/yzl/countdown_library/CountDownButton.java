// Stand-in for the countdown_library CountDownButton (not served by any registry here).
package cn.yzl.countdown_library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.util.AttributeSet;

/**
 * A "get code" button with three states. A tap while {@link #STATE_NORMAL} moves it to
 * {@link #STATE_PREPARE} and runs the click listener (or the XML onClick); taps in the prepare or
 * timing state are ignored. {@link #start()} starts the countdown ("60s", "59s", ...) and when it
 * ends the button is normal again with its original text; {@link #changeState(int)} with
 * {@link #STATE_NORMAL} resets it at once.
 */
public class CountDownButton extends Button {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_PREPARE = 2;
    public static final int STATE_TIMING = 3;

    private static final int COUNT_SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int state = STATE_NORMAL;
    private int secondsLeft;
    /**
     * The text shown in the normal state, captured when the countdown starts.
     */
    private CharSequence normalText;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                changeState(STATE_NORMAL);
            } else {
                setText(secondsLeft + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        if (state != STATE_NORMAL) {
            return false;
        }
        state = STATE_PREPARE;
        return super.performClick();
    }

    /**
     * Starts the countdown of {@value #COUNT_SECONDS} seconds, one text update per second on the
     * main looper. Calling it again restarts the count.
     */
    public void start() {
        handler.removeCallbacks(tick);
        if (state != STATE_TIMING) {
            normalText = getText();
        }
        state = STATE_TIMING;
        secondsLeft = COUNT_SECONDS;
        setText(secondsLeft + "s");
        handler.postDelayed(tick, 1000);
    }

    /**
     * Changes the state: {@link #STATE_NORMAL} stops any countdown and restores the original text,
     * {@link #STATE_PREPARE} waits (taps ignored), {@link #STATE_TIMING} starts the countdown.
     */
    public void changeState(int newState) {
        if (newState == STATE_TIMING) {
            start();
            return;
        }
        handler.removeCallbacks(tick);
        if (state == STATE_TIMING && normalText != null) {
            setText(normalText);
        }
        state = newState == STATE_PREPARE ? STATE_PREPARE : STATE_NORMAL;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == STATE_TIMING) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
