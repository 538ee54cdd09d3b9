/*
 * Binds each SongInfo to the adp_music row, showing the song's name and its byte size formatted by
 * FileCache. The base CommonAdapter is also given the empty_audio string along with the list.
 */
package com.renvolio.classcourse.student.music;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.SongInfo;
import com.renvolio.classcourse.student.util.FileCache;

import java.util.List;

public class SongAdapter extends CommonAdapter<SongInfo> {

    public SongAdapter(Context context, List<SongInfo> list) {
        super(context, R.layout.adp_music, list, R.string.empty_audio);
    }

    @Override
    protected void convert(BaseViewHolder helper, SongInfo item) {
        // For songs from MusicScanner this is the part after the first dash, or the whole display
        // name if it has no dash.
        helper.setText(R.id.txtName, item.getName());
        helper.setText(R.id.txtSize, FileCache.formatFileSize(item.getSize()));
    }

}
