/*
 * Binds each WorkInfo to the adp_work row and chooses from the item's fields which score and time
 * views are visible. The name, total score and deadline text are set on every row.
 */
package com.renvolio.classcourse.student.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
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
    protected void convert(BaseViewHolder helper, WorkInfo item) {
        helper.setText(R.id.txtName, item.getName());
        helper.setText(R.id.txtScore, "总分：" + item.getTotalScore());

        // setGone(id, true) shows a view. With a subKeyId the score line is shown, as 得分： followed
        // by the score, or 未评分 when the score is empty; without one it is hidden.
        if (item.getSubKeyId() != null) {
            if (StringUtils.isNotEmpty(item.getScore())) {
                helper.setText(R.id.txtStudentScore, "得分：" + item.getScore());
            } else {
                helper.setText(R.id.txtStudentScore, "未评分");
            }
            helper.setGone(R.id.txtStudentScore, true);
        } else {
            helper.setGone(R.id.txtStudentScore, false);
        }


        // Status "2" shows txtEnd and hides lltTime. Any other status, including null, shows
        // lltTime and adds the start time only when publishTime is non-empty.
        if ("2".equals(item.getStatus())) {
            helper.setGone(R.id.txtEnd, true);
            helper.setGone(R.id.lltTime, false);
        } else {
            helper.setGone(R.id.lltTime, true);
            helper.setGone(R.id.txtEnd, false);
            if (StringUtils.isNotEmpty(item.getPublishTime())) {
                helper.setText(R.id.txtBeginTime, "于" + item.getPublishTime() + "开始");
                helper.setGone(R.id.txtBeginTime, true);
            } else {
                helper.setGone(R.id.txtBeginTime, false);
            }
        }
        helper.setText(R.id.txtOverTime, "于" + item.getDeadline() + "结束");
    }
}
