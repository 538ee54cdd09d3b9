/*
 * Subclass of GSY's standard player that adds no behaviour; each constructor forwards unchanged to
 * the matching super constructor.
 */
package com.renvolio.classcourse.student.view;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The app's video player view (layout activity_video_preview, id videoPlayer). It keeps the
 * standard player's controls; the (Context, Boolean) constructor is the one used for a
 * full-screen copy of the player.
 */
public class SampleControlVideo extends StandardGSYVideoPlayer {

    public SampleControlVideo(Context context) {
        super(context);
    }

    /**
     * The AttributeSet form is the one Android calls when the view is inflated from an XML layout.
     */
    public SampleControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SampleControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }
}
