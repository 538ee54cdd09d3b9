/*
 * Shows one resource's details and opens its file. initData takes the ResInfo passed in the
 * intent, closing at once if none was given. loadData then fetches the full record, replaces
 * resInfo with it, and bindData fills the views. Tapping the look-up button first marks the
 * resource as checked on the server, then tries to open the file locally and otherwise downloads
 * it with Aria. The download callbacks arrive through the activity's listener proxy, and
 * completion tries to open the file again.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.cn.belnotix.baselib.util.AvatarLoader;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.ResInfo;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.google.gson.Gson;

public class ResDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView groupNameView;
    private ImageView typeImageView;
    private TextView nameView;
    private TextView statusView;

    private TextView sizeView;
    private TextView studyPointView;

    private ResInfo resInfo;
    private AvatarLoader imageLoader;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_res_detail;
    }

    @Override
    protected void initViews() {
        groupNameView = findViewById(R.id.txtGroupName);
        typeImageView = findViewById(R.id.imgType);
        nameView = findViewById(R.id.txtName);
        statusView = findViewById(R.id.txtStatus);
        sizeView = findViewById(R.id.txtSize);
        studyPointView = findViewById(R.id.txtStudyPoint);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // The extra is read with the key from getExtraKey, so the sender must use the same key; a
        // null result ends the screen without loading anything.
        resInfo = (ResInfo) getIntent().getSerializableExtra(getExtraKey());
        if (resInfo == null)
            finish();
        else {

            setWhiteBackIcon();
            setTitleText(resInfo.getName());
            imageLoader = new AvatarLoader(this);
            loadData(false);


            // Registers this activity with Aria so the running and complete callbacks reach the
            // methods below.
            Aria.download(this).register();
        }
    }

    @Override
    protected void loadData(boolean refresh) {
        showLoading();
        // Uses the ids from the intent's ResInfo. On success the object is swapped for the
        // server's copy, so later calls use the refreshed ids, url and path.
        request(getCommonRequest().getResDetail(resInfo.getKeyId(),resInfo.getClassId(),resInfo.getResourceId()), new ResponseListener() {

            @Override
            public void onResponseSuccess(String data) {
                showContent(true);
                resInfo = new Gson().fromJson(data, ResInfo.class);
                AppUtils.log("resInfo:" + resInfo);
                bindData();
            }

            @Override
            public void onResponseError(int code, String message) {
                showError(true);
            }
        });
    }

    private void bindData() {
        // Passes a default file picture to the loader along with the type image url.
        imageLoader.loadImage(typeImageView, resInfo.getPic(),R.mipmap.ic_default_file_detail);
        nameView.setText(resInfo.getName());
        groupNameView.setText(resInfo.getGroupName());
        sizeView.setText(resInfo.getFriendlysize());
        studyPointView.setText(resInfo.getStudyPoint());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLookUp:
                markCheckAndOpen();
                break;
        }
    }

    private void markCheckAndOpen(){

        showLoading();
        request(getCommonRequest().markCheckRes(resInfo.getKeyId(),resInfo.getClassId()), new ResponseListener() {

            @Override
            public void onResponseSuccess(String data) {
                hideLoading();
                // A false return from openFile is the only thing that starts a download; the
                // loading view shown next stays up until onDownloadComplete hides it.
                if (!resInfo.openFile(ResDetailActivity.this)) {
                    // file not available locally, download it first
                    showLoading();
                    // The file is saved to getDownloadPath, the same location that
                    // resInfo.openFile is asked to open in onDownloadComplete.
                    Aria.download(ResDetailActivity.this).load(resInfo.getUrl()).setFilePath(resInfo.getDownloadPath()).start();
                }
            }

            @Override
            public void onResponseError(int code, String message) {
                hideLoading();
            }
        });
    }

    protected void onDownloadRunning(DownloadTask task){
        AppUtils.log("下载中:"+task.getPercent());
    }

    protected void onDownloadComplete(DownloadTask task) {
        hideLoading();
        try {
            // A false return and an exception both give the same unsupported-file toast.
            if (!resInfo.openFile(this))
                ToastUtil.show("系统不支持该文件！");
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.show("系统不支持该文件！");
        }
    }
}
