/*
 * Plays the single ResInfo passed in the intent using a SampleControlVideo. initData sets the
 * player up, starts it and switches it straight to fullscreen, and leaving fullscreen finishes the
 * activity. A missing ResInfo closes the screen before any setup. Pause, resume and destroy are
 * forwarded to the player. Back clears the player callbacks, then finishes after a short delay
 * with a fade.
 */
package com.renvolio.classcourse.student.activity;

import android.os.Handler;
import android.view.View;

import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.ResInfo;
import com.renvolio.classcourse.student.view.SampleControlVideo;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public class VideoPreviewActivity extends BaseActivity implements GSYVideoProgressListener {

    SampleControlVideo player;

    private ResInfo resInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void initViews() {
        // The player is found here, and initListeners and initData both use it.
        player = findViewById(R.id.videoPlayer);
    }

    @Override
    protected void initListeners() {
        player.setGSYVideoProgressListener(this);
    }

    @Override
    protected void initData() {
        resInfo = getIntentData(ResInfo.class);
        // Without a ResInfo there is nothing to play, so the screen closes before the player is
        // touched.
        if (resInfo == null) {
            finish();
        } else {
            player.setUp(resInfo.getUrl(), true, resInfo.getName());
            player.setAutoFullWithSize(true);
            player.setShowFullAnimation(true);
            player.setBackFromFullScreenListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Playback starts first and then the view moves to fullscreen. The back listener set
            // above ends the activity when fullscreen is left.
            player.startPlayLogic();
            player.startWindowFullscreen(this, false, false);
        }
    }

    @Override
    protected void loadData(boolean refresh) {

    }

    @Override
    public boolean isNeedLogin() {
        return false;
    }

    @Override
    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Releases the player on destroy, including after the early finish when no ResInfo
            // arrived.
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Callbacks are cleared first so player events stop reaching listeners during the 200 ms
        // wait. super.onBackPressed is not called, so finishing happens only in the posted
        // runnable.
        player.setVideoAllCallBack(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoPreviewActivity.this.finish();
                // The fade pair replaces the default exit transition.
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }, 200);
    }

}
