/*
 * Loads a homework detail by the id passed as the intent string and parses it with Gson into
 * WorkDetailInfo. It fills in the name, requirement, detail, total score and attachments, plus the
 * student's submitted answer with its score and files when present. The right title button opens
 * DoWorkActivity with the loaded detail unless the status is "2". Back asks for confirmation while
 * the static answerContent or fileInfoList hold content, and both are cleared in onDestroy. An
 * EventBus event closes the screen after an answer is submitted.
 */
package com.renvolio.classcourse.student.activity;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ConfirmDialog;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.adapter.FileAdapter;
import com.renvolio.classcourse.student.bean.FileInfo;
import com.renvolio.classcourse.student.bean.WorkDetailInfo;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.common.CommonEvent;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 作业详情和答案
 */
public class WorkDetailActivity extends BaseActivity {

    private TextView nameText;
    private TextView scoreText;
    private TextView detailText;
    private TextView demandText;
    private RecyclerView fileListView;
    private LinearLayout answerLayout;
    private TextView answerText;
    private TextView studentScoreText;
    private RecyclerView answerFileListView;

    /**
     * Set from the intent in initData, and reused by every loadData request.
     */
    private String homeworkId;
    /**
     * Stays null until a request succeeds, yet the right-button listener reads it directly.
     */
    private WorkDetailInfo workDetail;

    private View demandLayout;
    private View detailLayout;
    private View fileLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_detail;
    }

    @Override
    protected void initViews() {
        nameText = findViewById(R.id.txtName);
        scoreText = findViewById(R.id.txtScore);
        detailText = findViewById(R.id.txtDetail);
        demandText = findViewById(R.id.txtDemand);
        fileListView = findViewById(R.id.recyclerViewFile);
        answerLayout = findViewById(R.id.lltAnswer);
        answerText = findViewById(R.id.txtAnswer);
        studentScoreText = findViewById(R.id.txtStudentScore);
        answerFileListView = findViewById(R.id.recyclerViewFileAnswer);
        demandLayout = findViewById(R.id.lltDemand);
        detailLayout = findViewById(R.id.lltDetail);
        fileLayout = findViewById(R.id.lltFile);
    }

    @Override
    protected void initListeners() {
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "2" blocks answering with a toast. Any other status opens DoWorkActivity
                // with the whole detail object.
                if ("2".equals(workDetail.getStatus())) {
                    // 2 已结束
                    ToastUtil.show("该作业已结束，无法答题！");
                    return;
                }
                openActivity(workDetail, DoWorkActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        showTitleBar();
        getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Content stays hidden until a response arrives: loadData shows loading, and success
        // reveals the content.
        showContent(false);
        setTitleText("查看");
        homeworkId = getIntentString();
        // Only null is rejected, so an empty id still starts the request.
        if (homeworkId == null) {
            finish();
        } else {
            // Registered here so EVENT_SUBMIT_ANSWER can close this screen.
            EventBus.getDefault().register(this);
            // loadData is overridden to load the detail, so this call starts the request.
            loadData(false);
        }
    }

    @Override
    protected void loadData(boolean refresh) {
        // Loading covers the screen until the request returns. An error switches to the error
        // state and leaves workDetail as it was.
        showLoading();
        request(getCommonRequest().getHomeworkDetail(homeworkId), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                // Each success replaces workDetail and rebinds every view from it.
                workDetail = new Gson().fromJson(response,WorkDetailInfo.class);
                bindData();
            }

            @Override
            public void onResponseError(int code, String errorMsg) {
                showError(true);
            }
        });
    }

    private void bindData() {
        // A submitted homework (subStatus "1") hides the right button. Otherwise the button label
        // follows the status: "2" shows an ended label and any other value shows the answer
        // action.
        if ("1".equals(workDetail.getSubStatus())) {
            // 1 已提交
            setRightVisible(false);
        } else {
            if ("2".equals(workDetail.getStatus())) {
                // 2 已结束
                setRightText("已结束");
            } else {
                setRightText("答题");
            }
        }
        nameText.setText(workDetail.getName());
        // Each optional text block is hidden when its value is empty, so a blank requirement or
        // detail leaves no empty section.
        if (StringUtils.isNotEmpty(workDetail.getRequirement())) {
            demandText.setText(workDetail.getRequirement());
            demandLayout.setVisibility(View.VISIBLE);
        } else {
            demandLayout.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(workDetail.getDetail())) {
            detailText.setText(workDetail.getDetail());
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            detailLayout.setVisibility(View.GONE);
        }
        scoreText.setText("总分：" + workDetail.getTotalScore());
        final List<FileInfo> files = workDetail.getFileList();
        // The attachment list is set up only when non-empty. A click opens the file at the tapped
        // position from the same list given to the adapter.
        if (StringUtils.isNotEmpty(files)) {
            FileAdapter adapter = new FileAdapter(getActivity(), files);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    files.get(position).openFile();
                }
            });
            AppUtils.setupRecyclerView(this,fileListView);
            // Nested scrolling is off, so the list scrolls with the page instead of on its own.
            fileListView.setNestedScrollingEnabled(false);
            fileListView.setAdapter(adapter);
            fileLayout.setVisibility(View.VISIBLE);
        } else {
            fileLayout.setVisibility(View.GONE);
        }

        // An answer counts as present only when the answer object exists and has a key id.
        // Otherwise the whole answer block is hidden.
        if (workDetail.getAnswer() != null && workDetail.getAnswer().getKeyId() != null) {
            answerLayout.setVisibility(View.VISIBLE);
            answerText.setText(workDetail.getAnswer().getAnswer());
            // An empty score is shown as not yet graded.
            if (StringUtils.isNotEmpty(workDetail.getAnswer().getScore())) {
                studentScoreText.setText("得分：" + workDetail.getAnswer().getScore());
            } else {
                studentScoreText.setText("未评分");
            }
            // Answer files go straight to the adapter, whatever their count, and taps open the
            // file at that position.
            final List<FileInfo> answerFiles = workDetail.getAnswer().getFileList();
            FileAdapter adapter = new FileAdapter(getActivity(), answerFiles);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    answerFiles.get(position).openFile();
                }
            });
            AppUtils.setupRecyclerView(this,answerFileListView);
            answerFileListView.setNestedScrollingEnabled(false);
            answerFileListView.setAdapter(adapter);
        }else{
            answerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Static draft state read by onBackPressed. Non-empty values mean answer text or files are
     * present, and onDestroy resets both to null.
     */
    public static List<FileInfo> fileInfoList;
    public static String answerContent;

    @Override
    public void onBackPressed() {
        AppUtils.log("fileInfoListDoWork:" + fileInfoList);
        // Either a non-empty answer text or a non-empty file list triggers the confirmation. With
        // both empty, back proceeds normally.
        if (StringUtils.isNotEmpty(answerContent) || StringUtils.isNotEmpty(fileInfoList)) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle("温馨提示");
            dialog.setMessage("您已有作答信息，确定要退出吗？");
            dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only confirming finishes the screen, and dismissing the dialog keeps it
                    // open.
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            // Only EVENT_SUBMIT_ANSWER closes this screen. Other codes are ignored.
            case CommonEvent.EVENT_SUBMIT_ANSWER:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics here stops a later visit from seeing old draft content and
        // triggering the back confirmation.
        fileInfoList = null;
        answerContent = null;
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }
}
