/*
 * Opens the two video players, passing what they play as the serializable extra cn_extra_data.
 * VideoPreviewActivity takes a ResInfo and plays its url; VideoPreviewCommonActivity takes a
 * FileInfo and plays its local path. Each player shows the name as its title. Back closes either
 * player, and the common player finishes at once when started without the extra.
 */
package com.renvolio.classcourse.student;

import android.content.Intent;

import com.google.gson.Gson;
import com.renvolio.classcourse.student.activity.VideoPreviewActivity;
import com.renvolio.classcourse.student.activity.VideoPreviewCommonActivity;
import com.renvolio.classcourse.student.bean.FileInfo;
import com.renvolio.classcourse.student.bean.ResInfo;
import com.renvolio.classcourse.student.view.SampleControlVideo;

import org.junit.Test;

import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The two full-screen players: what they are given to play, and back. */
public class MediaTest extends AppTest {

    @Test
    public void aResourcePlaysFromItsUrlAPickedFileFromItsPathAndBackClosesThem() {
        String url = server.baseUrl() + "files/lesson.mp4";
        VideoPreviewActivity video = play(VideoPreviewActivity.class,
                new Gson().fromJson("{\"name\":\"类与对象\",\"url\":\"" + url + "\"}", ResInfo.class));
        SampleControlVideo player = video.findViewById(R.id.videoPlayer);
        assertEquals(url + " 类与对象", player.getUrl() + " " + player.getTitle());
        assertTrue(player.isPlaying());
        video.onBackPressed();
        // Back does not finish the activity at once; it closes only after a short delay.
        assertFalse(video.isFinishing());
        later(200); // after the fade
        assertTrue(video.isFinishing());

        VideoPreviewCommonActivity common = play(VideoPreviewCommonActivity.class,
                new FileInfo("录音.mp3", FileInfo.TYPE_AUDIO, "/sdcard/Music/录音.mp3"));
        player = common.findViewById(R.id.videoPlayer);
        assertEquals("/sdcard/Music/录音.mp3 录音.mp3", player.getUrl() + " " + player.getTitle());
        assertTrue(player.isPlaying());
        // The title is the file name without its directory, while the url is the full path.
        player.getBackButton().performClick(); // the player's own back, out of full screen
        assertTrue(common.isFinishing());

        assertTrue(start(VideoPreviewCommonActivity.class).isFinishing()); // nothing to play
    }

    /**
     * Builds the intent by hand with the media under the key the players read, then starts it.
     */
    private <T extends BaseActivity> T play(Class<T> type, Serializable media) {
        return start(type, new Intent(MyApp.getInstance(), type).putExtra("cn_extra_data", media));
    }
}
