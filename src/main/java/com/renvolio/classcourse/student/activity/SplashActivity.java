/*
 * Shows a privacy consent dialog and, once consent is stored or was already stored, waits two
 * seconds. After the wait it opens MainActivity if checkLogin(true) passes, and otherwise
 * finishes. Consent is kept in the "privacy_alert" prefs under "is_privacy_alert". The Agree
 * button is the only place that writes that flag, so declining closes the screen without saving.
 * The dialog text is a formatted string resource with two clickable spans, each opening a
 * WebActivity page. The PermissionCallback methods either run the same delayed routing or finish.
 */
package com.renvolio.classcourse.student.activity;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cn.belnotix.baselib.permission.PermissionCallback;
import com.cn.belnotix.baselib.util.PrefsUtil;
import com.cn.belnotix.baselib.view.CommonDialog;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;

public class SplashActivity extends BaseActivity implements PermissionCallback {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // Nothing else starts the flow: the screen waits on the dialog unless consent is already
        // stored.
        showPrivacyDialog();
    }

    @Override
    protected void loadData(boolean refresh) {

    }

    /**
     * 延时后跳转到主页
     */
    private void navigateToMain() {
        // The Handler posts to the thread that created it, which here is the main thread from
        // initData or the Agree click. The 2000 ms delay keeps the splash visible before routing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // checkLogin(true) picks the route: true opens MainActivity with true as the last
                // argument, and false only finishes the splash.
                if (checkLogin(true)) {
                    openActivity(MainActivity.class, null, true);
                } else {
                    finish();
                }
            }
        }, 2000L);
    }

    public void showPrivacyDialog() {
        PrefsUtil privacyPrefs = new PrefsUtil("privacy_alert");
        // The dialog appears whenever the stored flag is not true.
        if (!privacyPrefs.getBoolean("is_privacy_alert")){
            final CommonDialog dialog = new CommonDialog(SplashActivity.this);
            dialog.setContentLayout(R.layout.item_privacy_alert);
            // Not cancelable, so the user must choose Close or Agree to leave the dialog.
            dialog.setCancelable(false);
            TextView txtPrivacyTitle = (TextView) dialog.getContentView().findViewById(R.id.txtPrivacyTitle);
            TextView txtPrivacyDesc = (TextView) dialog.getContentView().findViewById(R.id.txtPrivacyDesc);
            TextView txtClose = (TextView) dialog.getContentView().findViewById(R.id.txtClose);
            TextView txtAgree = (TextView) dialog.getContentView().findViewById(R.id.txtAgree);

            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The flag is not written here, so the dialog appears again on the next
                    // launch.
                    finish();
                }
            });

            txtAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is stored before navigateToMain, so consent is kept even if the
                    // user leaves during the two-second delay.
                    privacyPrefs.putBoolean("is_privacy_alert",true);
                    dialog.dismiss();
                    navigateToMain();
                }
            });

            //协议描述内容，使用String.format格式化，将变量以%s来表示
            String content=getString(R.string.privacy_content_common,getString(R.string.app_name),"《服务协议》","《隐私政策》");
            SpannableStringBuilder style=new SpannableStringBuilder(content);
            //设置局部字体颜色点击事件
            ServiceAgreementSpan serviceSpan = new ServiceAgreementSpan();
            int start=content.indexOf("《服务协议》");
            // indexOf finds the first match, and the span covers the whole title including its
            // marks. The formatted content must contain both titles, or indexOf returns -1 and the
            // range is invalid.
            style.setSpan(serviceSpan,start,start+"《服务协议》".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置局部字体颜色点击事件
            PrivacyPolicySpan privacySpan = new PrivacyPolicySpan();
            int start2=content.indexOf("《隐私政策》");
            // Same range rule as the service title, applied to the privacy title.
            style.setSpan(privacySpan,start2,start2+"《隐私政策》".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtPrivacyDesc.setText(style);
            txtPrivacyDesc.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明
            txtPrivacyDesc.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            dialog.show();
        }else {
            navigateToMain();
        }
    }

    @Override
    public void onGranted(String[] permissions) {
        // Runs the same two-second login check and routing as navigateToMain when permissions are
        // granted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkLogin(true)) {
                    openActivity(MainActivity.class, null, true);
                } else {
                    finish();
                }
            }
        }, 2000L);
    }

    @Override
    public void onDenied(String permission) {
        // A denied permission closes the splash without routing anywhere.
        finish();
    }

    /**
     * 继承ClickableSpan类，实现父类未实现的updateDrawState()方法和onClick（）方法，就成了自己的特殊Span类
     */
    private class ServiceAgreementSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the title in the primary color and turns off the default link underline.
            ds.setColor(getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            //用户服务协议
            openActivity("http://portal.example/resourcemanage/privity3.html", WebActivity.class);
        }
    }

    /**
     * 继承ClickableSpan类，实现父类未实现的updateDrawState()方法和onClick（）方法，就成了自己的特殊Span类
     */
    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Same styling as the service span, so both titles look alike.
            ds.setColor(getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // 隐私政策
            openActivity("http://portal.example/resourcemanage/privity4.html", WebActivity.class);
        }
    }

    @Override
    public boolean isNeedLogin() {
        // The splash opens without a session, and login is checked only in the delayed routing.
        return false;
    }

}
