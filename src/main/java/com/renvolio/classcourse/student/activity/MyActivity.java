/*
 * Shows the signed-in user's avatar and nickname, read from the MyApp singleton. It keeps them
 * current by listening for CommonEvent on the default EventBus. initData fills the views and
 * registers with the bus, and onDestroy unregisters, so the subscription lasts as long as the
 * activity. onClick opens the settings and about screens.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.AvatarLoader;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.common.CommonEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyActivity extends BaseActivity implements View.OnClickListener {

    private TextView nicknameView;
    private ImageView avatarView;

    private AvatarLoader avatarLoader;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my;
    }

    @Override
    protected void initViews() {
        nicknameView = findViewById(R.id.txtNickname);
        avatarView = findViewById(R.id.imgAvatar);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_my);
        setWhiteBackIcon();
        avatarLoader = new AvatarLoader(this);
        // Assumes MyApp already holds a UserInfo; the value is read once here and afterwards only
        // when an event arrives.
        avatarLoader.loadImage(avatarView, MyApp.getInstance().getUserInfo().getAvatar());
        nicknameView.setText(MyApp.getInstance().getUserInfo().getNickname());

        // Registering after the views are filled means an event can only overwrite the initial
        // values, never arrive before them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData(boolean refresh) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rltSetting:
                openActivity(SettingActivity.class);
                break;
            case R.id.rltAboutUs:
                openActivity(AboutUsActivity.class);
                break;
        }
    }

    /**
     * EVENT_CHANGE_AVATAR and EVENT_NICKNAME_CHANGED re-read the singleton, so whoever posts them
     * must update MyApp's user info first. Other codes are ignored.
     */
    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            // avatar changed
            case CommonEvent.EVENT_CHANGE_AVATAR:
                // Unlike the first load in initData, this call passes a default avatar image.
                avatarLoader.loadImage(avatarView, MyApp.getInstance().getUserInfo().getAvatar(),R.mipmap.ic_avatar_default);
                break;
            // nickname changed
            case CommonEvent.EVENT_NICKNAME_CHANGED:
                nicknameView.setText(MyApp.getInstance().getUserInfo().getNickname());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops EventBus from calling onCommonEvent on a destroyed activity and from
        // holding a reference to it.
        EventBus.getDefault().unregister(this);
    }
}
