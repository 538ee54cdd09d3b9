/*
 * Screen that lists local MP3 songs and returns the one the user taps. initData sets up the title
 * bar and calls loadSongs, which scans MediaStore on a background thread and then builds the list
 * on the UI thread. A tap posts the chosen song on EventBus and closes the screen. The result
 * comes back through EventBus rather than an activity result, so the caller must be subscribed for
 * CommonEvent to receive it.
 */
package com.renvolio.classcourse.student.music;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.SongInfo;
import com.renvolio.classcourse.student.common.CommonEvent;
import com.renvolio.classcourse.student.util.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectMusicActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SongAdapter adapter;
    /**
     * Set by the background scan and read on the UI thread only after runOnUiThread hands control
     * back.
     */
    private List<SongInfo> songs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_music;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_audio);
        setWhiteBackIcon();
        showTitleBar();
        loadSongs();
    }

    private void loadSongs() {
        // The scan runs a content resolver query over all audio files, so it stays off the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                songs = MusicScanner.scanSongs(getActivity());
                // Views and the adapter are touched only here on the UI thread, after songs has
                // been assigned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // hideLoading runs whether or not the scan found any songs.
                        hideLoading();
                        setupList();
                    }
                });
            }
        }.start();
    }

    private void setupList() {
        // The adapter is built only once the scan has finished, so the list is never shown
        // half-filled.
        AppUtils.setupRecyclerView(this, recyclerView);
        adapter = new SongAdapter(this, songs);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped song is wrapped in a CommonEvent with EVENT_SELECT_AUDIO before the screen
                // closes.
                EventBus.getDefault().post(new CommonEvent(songs.get(position), CommonEvent.EVENT_SELECT_AUDIO));
                finish();
            }
        });
    }

    @Override
    protected void loadData(boolean refresh) {
    }

}
