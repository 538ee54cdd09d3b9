/*
 * Base screen that collects up to three attached files. Photos come back through onTakeResult,
 * videos through the system picker and onActivityResult, and audio through a CommonEvent delivered
 * by EventBus. Each source ends in addFile, which appends to fileList and keeps the RecyclerView,
 * its FileAdapter and the add button's visibility in step. Tapping a row stores selectedPosition
 * and opens a menu whose view, rename and delete actions all act on that index. initData must run
 * before any file is added, because it creates recyclerView and addButton; it also registers for
 * events, and onDestroy undoes that.
 */
package com.renvolio.classcourse.student.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ConfirmDialog;
import com.cn.belnotix.baselib.view.ctrl.CtrlList;
import com.cn.belnotix.baselib.view.ctrl.CtrlMenu;
import com.cn.belnotix.baselib.view.ctrl.bean.CtrlItem;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.adapter.FileAdapter;
import com.renvolio.classcourse.student.bean.FileInfo;
import com.renvolio.classcourse.student.bean.SongInfo;
import com.renvolio.classcourse.student.common.CommonEvent;
import com.renvolio.classcourse.student.music.SelectMusicActivity;
import com.renvolio.classcourse.student.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.model.TResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseAddFileActivity extends BasePhotoActivity {
    /**
     * Created by the subclass in initData; it is shown once the first file is added and hidden
     * when the last one is deleted.
     */
    public RecyclerView recyclerView;
    public FileAdapter fileAdapter;
    public View addButton;
    /**
     * Null until the first addFile; refreshFileList and the menu actions expect it to be set.
     */
    public List<FileInfo> fileList;
    public CtrlMenu addMenu, fileMenu;
    /**
     * Index of the last tapped row; openSelectedFile, renameFile and deleteFile all read it, so it
     * must still point into fileList when a menu action runs.
     */
    public int selectedPosition;

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setRightText(R.string.txt_save);
        // Subclasses supply the list view and, via createAddButton, the add button. Both are used
        // unchecked later.
        recyclerView = createRecyclerView();
        // Nested scrolling is off, so the list does not take part in nested scroll dispatch with
        // its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new IRecyclerViewUtil.WrapContentNoScrollLinearLayoutManager(this));
        recyclerView.addItemDecoration(new IRecyclerViewUtil.DividerItemDecoration(
                getResources().getColor(android.R.color.transparent),
                1,
                1
        ));
        addButton = createAddButton();
        // Registration lets onCommonEvent receive posted CommonEvents; it stays active until
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    public abstract RecyclerView createRecyclerView();

    public abstract TextView createAddButton();

    @Override
    protected void loadData(boolean refresh) {
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            // EVENT_SELECT_AUDIO must carry a SongInfo, or the cast throws. It is added as TYPE_AUDIO.
            case CommonEvent.EVENT_SELECT_AUDIO:
                SongInfo songInfo = (SongInfo) event.getData();
                addFile(FileInfo.TYPE_AUDIO, songInfo.getName(), songInfo.getPath());
                break;
        }
    }

    @Override
    public void onTakeResult(TResult result) {
        // The display name is the text after the last '/', so /storage/pics/a.jpg gives a.jpg; a
        // path without '/' gives lastIndexOf -1, plus 1 is 0, and the whole path is kept.
        String path = result.getImage().getCompressPath();
        addFile(FileInfo.TYPE_PIC, path.substring(path.lastIndexOf("/") + 1), path);
    }

    /**
     * 选择视频
     */
    public void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // 8001 is the request code that onActivityResult checks to recognise this picker's result.
        startActivityForResult(intent, 8001);
    }

    public void pickMusic() {
        openActivity(SelectMusicActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8001) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // The picked content URI is resolved to a file path through the DATA column of its
                // first row; if the cursor has no row nothing is added, and the cursor is closed
                // either way.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        addFile(FileInfo.TYPE_VIDEO, path.substring(path.lastIndexOf("/") + 1), path);
                    }
                    cursor.close();
                }
            }
        } else {
            // Other request codes are passed to the superclass unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Appends one file and refreshes the list; for example, with two files present, a third brings
     * the size to 3, which hides the add button.
     */
    public void addFile(int type, String name, String path) {
        FileInfo fileInfo = new FileInfo(name, type, path);
        AppUtils.log("fileInfo:" + fileInfo);
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.add(fileInfo);
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter is created on the first add and wired to the row menu; later adds only
        // notify it of the change.
        if (fileAdapter == null) {
            fileAdapter = new FileAdapter(getActivity(), fileList);
            fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    selectedPosition = position;
                    showFileMenu();
                }
            });
            recyclerView.setAdapter(fileAdapter);
        } else {
            fileAdapter.notifyDataSetChanged();
        }
        if (fileList.size() >= 3) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds the existing fileList without adding to it, using the same adapter setup and
     * three-file rule as addFile; fileList must be non-null.
     */
    public void refreshFileList() {
        if (fileAdapter == null) {
            fileAdapter = new FileAdapter(getActivity(), fileList);
            fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    selectedPosition = position;
                    showFileMenu();
                }
            });
            recyclerView.setAdapter(fileAdapter);
        } else {
            fileAdapter.notifyDataSetChanged();
        }
        if (fileList.size() >= 3) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    public void openSelectedFile() {
        if (!fileList.get(selectedPosition).openFile()) {
            ToastUtil.show("文件可能损坏！");
        }
    }

    /**
     * After a removal at most two files remain, so the add button is shown again; the list itself
     * is hidden when it becomes empty.
     */
    public void deleteFile() {
        fileList.remove(selectedPosition);
        fileAdapter.notifyDataSetChanged();
        if (fileList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        addButton.setVisibility(View.VISIBLE);
    }

    private void renameFile() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("修改文件名");
        final FileInfo fileInfo = fileList.get(selectedPosition);
        final EditText editText = new EditText(this);
        // The suffix keeps the dot: for song.mp3 the editor shows song and suffix is .mp3, so
        // typing track saves track.mp3. The name must contain a '.', otherwise lastIndexOf returns
        // -1 and substring throws.
        final String suffix = fileInfo.getName().substring(fileInfo.getName().lastIndexOf("."));
        editText.setText(fileInfo.getName().substring(0, fileInfo.getName().lastIndexOf(".")));
        editText.setSingleLine();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txtSizeNormal));
        editText.setSelection(editText.getText().length());
        editText.setTextColor(getResources().getColor(R.color.txtColorDark));
        dialog.setCustomView(editText);
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank or whitespace-only entry keeps the old name and shows a toast instead.
                String name = editText.getText().toString().trim();
                if (StringUtils.isNotEmpty(name)) {
                    fileInfo.setName(name + suffix);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show("文件名不能为空！");
                }
                // Runs whether or not the rename was accepted, hiding the keyboard 100 ms after
                // the confirm click.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AppUtils.hideKeyboard(getRootView());
                    }
                }, 100);
            }
        });
        dialog.show();
    }

    public void showAddMenu() {
        // Built once and reused; positions follow the order the items are added: 0 calls
        // requestCamera, 1 pickFromGallery, 2 pickVideo and 3 pickMusic.
        if (addMenu == null) {
            List<CtrlItem> menuItems = new ArrayList<>();
            menuItems.add(new CtrlItem(getString(R.string.txt_take_capture)));
            menuItems.add(new CtrlItem(getString(R.string.txt_album)));
            menuItems.add(new CtrlItem(getString(R.string.txt_video)));
            menuItems.add(new CtrlItem(getString(R.string.txt_audio)));
            addMenu = new CtrlMenu(this, menuItems, new CtrlList.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, CtrlItem entry) {
                    switch (position) {
                        case 0:
                            requestCamera();
                            break;
                        case 1:
                            pickFromGallery();
                            break;
                        case 2:
                            pickVideo();
                            break;
                        case 3:
                            pickMusic();
                            break;
                    }
                }
            });
        }
        addMenu.show(getRootView());
    }

    public void showFileMenu() {
        // Also built once; positions 0, 1 and 2 view, rename and delete the row at
        // selectedPosition.
        if (fileMenu == null) {
            List<CtrlItem> menuItems = new ArrayList<>();
            menuItems.add(new CtrlItem(getString(R.string.txt_look_up)));
            menuItems.add(new CtrlItem(getString(R.string.txt_modify_filename)));
            menuItems.add(new CtrlItem(getString(R.string.txt_del)));
            fileMenu = new CtrlMenu(this, menuItems, new CtrlList.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, CtrlItem entry) {
                    switch (position) {
                        case 0:
                            openSelectedFile();
                            break;
                        case 1:
                            renameFile();
                            break;
                        case 2:
                            deleteFile();
                            break;
                    }
                }
            });
        }
        fileMenu.show(getRootView());
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in initData, so a destroyed screen stops
        // receiving events.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
