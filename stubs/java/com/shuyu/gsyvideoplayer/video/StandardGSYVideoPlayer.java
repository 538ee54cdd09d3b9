// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer video view (not served by any registry here).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

/**
 * A player view without a decoder: it records the source, shows the title in a top bar with a
 * back button, and tracks the playing, paused, released and full-screen states. Starting playback
 * reports progress 0. The back button (or {@link #onBackFullscreen()}) leaves full screen and
 * runs the back-from-full-screen listener. Views are built in code.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private final TextView titleView;
    private final TextView backButton;

    private String url;
    private String title;

    private boolean playing;
    private boolean paused;
    private boolean released;
    private boolean fullscreen;

    private GSYVideoProgressListener progressListener;
    private View.OnClickListener backFromFullScreenListener;

    public StandardGSYVideoPlayer(Context context) {
        this(context, (AttributeSet) null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(padding, padding, padding, padding);

        backButton = new TextView(context);
        backButton.setText("<");
        backButton.setTextColor(Color.WHITE);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        backButton.setPadding(0, 0, padding, 0);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackFullscreen();
            }
        });
        topBar.addView(backButton);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        topBar.addView(titleView);

        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
    }

    /**
     * The constructor used for a full-screen copy of the player.
     *
     * @param fullFlag whether this player is the full-screen one
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        this(context, (AttributeSet) null);
        fullscreen = fullFlag != null && fullFlag;
    }

    /**
     * Sets the source.
     *
     * @param url           the video address or file path
     * @param cacheWithPlay whether the video is cached while it plays; ignored by the stand-in
     * @param title         shown in the top bar
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        // The library's setUp returns a boolean, while the stub returns nothing and only records
        // url and title and clears the playing, paused and released flags.
        this.url = url;
        this.title = title;
        titleView.setText(title);
        playing = false;
        paused = false;
        released = false;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Ignored by the stand-in: whether full screen follows the video's size.
     */
    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    /**
     * Ignored by the stand-in: whether switching to full screen is animated.
     */
    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    /**
     * @param listener run with this player when the user goes back from full screen
     */
    public void setBackFromFullScreenListener(View.OnClickListener listener) {
        backFromFullScreenListener = listener;
    }

    /**
     * @param callBack playback event callbacks; null detaches them (the stand-in sends none, so it
     *                 ignores them)
     */
    public void setVideoAllCallBack(Object callBack) {
    }

    /**
     * Starts playing the source set with {@link #setUp(String, boolean, String)} and reports
     * progress 0 to the progress listener.
     */
    public void startPlayLogic() {
        // No decoder runs, so the state turns to playing at once and the listener gets a single
        // call with all zeros, where the library reports progress repeatedly while the video
        // plays.
        playing = true;
        paused = false;
        released = false;
        if (progressListener != null) {
            progressListener.onProgress(0, 0, 0, 0);
        }
    }

    /**
     * Switches the player to full screen. The stand-in plays in place, so the returned full-screen
     * player is this one.
     *
     * @param actionBar whether the action bar is taken into account
     * @param statusBar whether the status bar is taken into account
     * @return the full-screen player
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar,
                                                        boolean statusBar) {
        // The library adds a new full-screen player to the window and returns it, while the stub
        // only sets the flag and returns itself, so the caller's later calls land on this same
        // view.
        fullscreen = true;
        return this;
    }

    /**
     * The back button's action: in full screen, leaves it and runs the back-from-full-screen
     * listener with this player.
     */
    public void onBackFullscreen() {
        if (!fullscreen) {
            return;
        }
        fullscreen = false;
        if (backFromFullScreenListener != null) {
            backFromFullScreenListener.onClick(this);
        }
    }

    /**
     * Pauses playback if it is playing.
     */
    public void onVideoPause() {
        if (playing) {
            playing = false;
            paused = true;
        }
    }

    /**
     * Resumes playback paused by {@link #onVideoPause()}.
     */
    public void onVideoResume() {
        if (paused && !released) {
            paused = false;
            playing = true;
        }
    }

    /**
     * Stops playback for good.
     */
    public void release() {
        playing = false;
        paused = false;
        released = true;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public View getBackButton() {
        return backButton;
    }

    public boolean isPlaying() {
        return playing;
    }
}
