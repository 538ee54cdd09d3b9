/*
 * Shows the app version on an about screen with a white back icon and a title, and opens one of
 * two web pages in WebActivity when its row is clicked.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.TextView;

import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.util.AppUtils;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        versionText = findViewById(R.id.txtVersion);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setTitleText(R.string.txt_about_us);
        // The version name comes from AppUtils and is shown after a fixed label.
        versionText.setText("版本号 " + AppUtils.getVersionName());
    }

    /**
     * This screen loads nothing.
     */
    @Override
    protected void loadData(boolean refresh) {
    }

    @Override
    public void onClick(View v) {
        // Only the rltProtocol and rltPolicy rows react; each passes its own page address to
        // openActivity together with WebActivity.
        switch (v.getId()) {
            case R.id.rltProtocol:
                openActivity("https://course.example/resourcemanage/privity3.html",
                        WebActivity.class);
                break;
            case R.id.rltPolicy:
                openActivity("https://course.example/resourcemanage/privity4.html",
                        WebActivity.class);
                break;
        }
    }
}
