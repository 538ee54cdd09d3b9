/*
 * Lets a student write an answer and attach files to a homework item, then submits both. The item
 * comes in through the intent. A draft of text and attachments is restored from static fields on
 * WorkDetailActivity, and onDestroy writes it back there unless a submission succeeded. Submitting
 * checks that there is text or an attachment, then builds the attachment list. The first file
 * without a URL stops that and starts an upload round: fetch a storage token, upload files one at
 * a time, then call submitHomework again once every file has a URL. On success the returned work
 * is posted on the event bus and the screen closes.
 */
package com.renvolio.classcourse.student.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.FileInfo;
import com.renvolio.classcourse.student.bean.OSSTokenInfo;
import com.renvolio.classcourse.student.bean.TemplateFile;
import com.renvolio.classcourse.student.bean.WorkDetailInfo;
import com.renvolio.classcourse.student.bean.WorkInfo;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.common.CommonEvent;
import com.renvolio.classcourse.student.common.OSSManager;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 答题中
 */
public class DoWorkActivity extends BaseAddFileActivity implements View.OnClickListener {

    private EditText contentEdit;

    /**
     * The homework passed in the intent. Only its key id is read after initData.
     */
    private WorkDetailInfo workDetail;

    /**
     * Set only after a successful submit, so onDestroy then stops saving the draft.
     */
    private boolean submitted;

    /**
     * Key of the homework item, sent with the submission.
     */
    private String keyId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_do_work;
    }

    @Override
    protected void initViews() {
        contentEdit = findViewById(R.id.edtTxtContent);
    }

    @Override
    protected void initListeners() {
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting starts directly. Any attachment still without a URL is uploaded from
                // inside submitHomework first.
                submitHomework();
            }
        });
    }

    @Override
    public TextView createAddButton() {
        return findViewById(R.id.txtAddFile);
    }

    @Override
    public RecyclerView createRecyclerView() {
        return findViewById(R.id.recyclerViewFile);
    }

    @Override
    protected void initData() {
        super.initData();
        setWhiteBackIcon();

        workDetail = getIntentData(WorkDetailInfo.class);
        if (workDetail == null) {
            finish();
        } else {
            keyId = workDetail.getKeyId();
            // Puts back a draft left by an earlier visit that did not submit. The text and file
            // list come from the statics that onDestroy fills.
            if (StringUtils.isNotEmpty(WorkDetailActivity.answerContent)) {
                contentEdit.setText(WorkDetailActivity.answerContent);
            }

            if (StringUtils.isNotEmpty(WorkDetailActivity.fileInfoList)) {
                // Assigns the same list object as the static field, so URLs set on its files
                // during upload are visible through that field too.
                fileList = WorkDetailActivity.fileInfoList;
                refreshFileList();
            }
            setTitleText("答题");
        }
    }

    @Override
    protected void loadData(boolean isRefreshLoad) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtAddFile:
                showAddMenu();
                break;
        }
    }

    private void fetchTokenAndUpload() {
        // Asks the server for a temporary storage credential, parses it as OSSTokenInfo and starts
        // uploading. On error only the loading state is cleared, so the user has to submit again.
        request(getCommonRequest().getOSSToken(), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                OSSTokenInfo info = new Gson().fromJson(result, OSSTokenInfo.class);
                uploadFiles(info);
            }

            @Override
            public void onResponseError(int statusCode, String error) {
                hideLoading();
            }
        });
    }

    /**
     * 逐个上传还没有地址的附件，全部上传完后提交
     */
    private void uploadFiles(final OSSTokenInfo info) {
        if (fileList != null) {
            for (final FileInfo file : fileList) {
                // Only files without a URL are uploaded. The first one found starts an upload, and
                // the return below ends this pass; its success callback calls uploadFiles again,
                // so files go up one at a time. Example: with three files where the second already
                // has a URL, the passes upload file one, then file three, then find none left and
                // submit.
                if (file.getUrl() == null) {
                    // A new storage client is built from the token for each file, and the same
                    // token is reused across the repeated passes.
                    new OSSManager(info.getAccessKeyId(), info.getAccessKeySecret(), info.getSecurityToken())
                            .upload(file.getPath(), new OSSManager.OSSUploadProgressListener() {
                                @Override
                                public void onUpload(String filePath, PutObjectRequest request, long current, long total) {
                                }

                                @Override
                                public void onSuccess(String filePath, String path, PutObjectRequest request, PutObjectResult result) {
                                    // Turns the returned object path into a full address with
                                    // AppUtils.getOssUrl and stores it on the FileInfo, which
                                    // marks that file as done for the next pass.
                                    path = AppUtils.getOssUrl(path);
                                    file.setUrl(path);
                                    AppUtils.log("上传成功：" + path);
                                    uploadFiles(info);
                                }

                                @Override
                                public void onFailure(String path) {
                                    // A failed upload stops the chain. Files already uploaded keep
                                    // their URL, so a later submit only uploads the rest.
                                    ToastUtil.show("网络错误！");
                                    hideLoading();
                                }
                            });
                    return;
                }
            }
        }
        // Reached when no file lacks a URL, including when the list is null. submitHomework then
        // finds every URL set and sends the request.
        submitHomework();
    }

    private void submitHomework() {
        String content = contentEdit.getText().toString().trim();
        // Submitting needs either non-empty trimmed text or at least one attachment; one of the
        // two is enough.
        if (!(StringUtils.isNotEmpty(content) || StringUtils.isNotEmpty(fileList))) {
            ToastUtil.show("请先做答！");
        } else {
            // The loading state stays shown through the whole upload round. It is cleared by an
            // upload failure, a token error, or the submit response.
            showLoading();

            List<TemplateFile> templateFiles = null;
            if (StringUtils.isNotEmpty(fileList)) {
                templateFiles = new ArrayList<>();
                for (FileInfo info : fileList) {
                    // A file without a URL abandons the list being built and hands off to the
                    // upload round, which calls this method again when done and rebuilds the list
                    // from scratch.
                    if (info.getUrl() == null) {
                        fetchTokenAndUpload();
                        return;
                    }
                    templateFiles.add(new TemplateFile(info.getName(), info.getUrl()));
                }
            }

            // Attachments are sent as a JSON array of TemplateFile name and URL pairs, or as null
            // when there are none.
            request(getCommonRequest().submitHomework(keyId, content, templateFiles != null ? new Gson().toJson(templateFiles) : null),
                    new ResponseListener() {
                        @Override
                        public void onResponseSuccess(String result) {
                            submitted = true;
                            hideLoading();
                            WorkInfo workInfo = new Gson().fromJson(result, WorkInfo.class);
                            // Sends the returned WorkInfo to subscribers with EVENT_SUBMIT_ANSWER
                            // before closing.
                            EventBus.getDefault().post(new CommonEvent(workInfo, CommonEvent.EVENT_SUBMIT_ANSWER));
                            ToastUtil.show("提交成功！");
                            finish();
                        }

                        @Override
                        public void onResponseError(int statusCode, String error) {
                            hideLoading();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the unsent answer in WorkDetailActivity's static fields, so reopening this screen
        // restores it. After a successful submit nothing is written.
        if (!submitted) {
            WorkDetailActivity.fileInfoList = fileList;
            WorkDetailActivity.answerContent = contentEdit.getText().toString().trim();
        }
    }
}
