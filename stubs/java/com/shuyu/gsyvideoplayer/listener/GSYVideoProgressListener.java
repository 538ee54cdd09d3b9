// Stand-in for GSYVideoPlayer's GSYVideoProgressListener (not served by any registry here).
package com.shuyu.gsyvideoplayer.listener;

/**
 * Receives the player's playback progress.
 */
public interface GSYVideoProgressListener {

    /**
     * @param progress        played share in percent
     * @param secProgress     buffered share in percent
     * @param currentPosition position in milliseconds
     * @param duration        length in milliseconds, 0 while unknown
     */
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
