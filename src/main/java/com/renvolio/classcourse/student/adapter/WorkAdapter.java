package com.renvolio.classcourse.student.adapter;

import android.content.Context;

import com.b.a.a.a.b_2;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.cn.belnotix.baselib.util.StringUtils;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.WorkInfo;

import java.util.List;

public class WorkAdapter extends CommonAdapter<WorkInfo> {

    public WorkAdapter(Context context, List<WorkInfo> dataList) {
        super(context, R.layout.adp_work, dataList);
    }

    @Override
    protected void a(b_2 helper, WorkInfo item) {
        helper.a(R.id.txtName, item.getName());
        helper.a(R.id.txtScore, "总分：" + item.getTotalScore());

        // The student score line shows only when subKeyId is non-null. An empty score displays 未评分
        // instead.
        if (item.getSubKeyId() != null) {
            if (StringUtils.isNotEmpty(item.getScore())) {
                helper.a(R.id.txtStudentScore, "得分：" + item.getScore());
            } else {
                helper.a(R.id.txtStudentScore, "未评分");
            }
            helper.b(R.id.txtStudentScore, true);
        } else {
            helper.b(R.id.txtStudentScore, false);
        }


        // Status "2" shows the ended label and hides the time block. Any other status, including
        // null, shows the time block.
        if ("2".equals(item.getStatus())) {
            helper.b(R.id.txtEnd, true);
            helper.b(R.id.lltTime, false);
        } else {
            helper.b(R.id.lltTime, true);
            helper.b(R.id.txtEnd, false);
            if (StringUtils.isNotEmpty(item.getPublishTime())) {
                helper.a(R.id.txtBeginTime, "于" + item.getPublishTime() + "开始");
                helper.b(R.id.txtBeginTime, true);
            } else {
                helper.b(R.id.txtBeginTime, false);
            }
        }
        // The deadline text is set for every status, even while its block is hidden.
        helper.a(R.id.txtOverTime, "于" + item.getDeadline() + "结束");
    }
}
