/*
 * Profile tab showing the current user's avatar and nickname from MyApp's stored user info, with
 * rows that open the about and settings screens. initData fills both views once and then listens
 * on EventBus for avatar and nickname changes until onDestroy unregisters it. There is no remote
 * load, so loadData stays empty.
 */
package com.renvolio.classcourse.student.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.AvatarLoader;
import com.renvolio.classcourse.student.BaseFragment;
import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.activity.AboutUsActivity;
import com.renvolio.classcourse.student.activity.SettingActivity;
import com.renvolio.classcourse.student.common.CommonEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private TextView nicknameView;
    private ImageView avatarView;

    /**
     * Created in initData and reused by each avatar reload; it is null before initData runs.
     */
    private AvatarLoader avatarLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        nicknameView = findView(R.id.txtNickname);
        avatarView = findView(R.id.imgAvatar);
    }

    @Override
    protected void initListener() {
        findView(R.id.rltAboutUs).setOnClickListener(this);
        findView(R.id.rltSetting).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle(R.string.txt_my);
        avatarLoader = new AvatarLoader(getActivity());
        avatarLoader.loadImage(avatarView, MyApp.getInstance().getUserInfo().getAvatar(), R.mipmap.ic_avatar_default);
        nicknameView.setText(MyApp.getInstance().getUserInfo().getNickname());
        // Registered after avatarLoader is created, so an early EVENT_CHANGE_AVATAR never finds it null.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData(boolean refresh) {

    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            // EVENT_CHANGE_AVATAR reloads the avatar and EVENT_NICKNAME_CHANGED the nickname. Both are re-read
            // from MyApp rather than taken from the event.
            case CommonEvent.EVENT_CHANGE_AVATAR:
                avatarLoader.loadImage(avatarView, MyApp.getInstance().getUserInfo().getAvatar(), R.mipmap.ic_avatar_default);
                break;
            case CommonEvent.EVENT_NICKNAME_CHANGED:
                nicknameView.setText(MyApp.getInstance().getUserInfo().getNickname());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the about and settings rows are given this listener in initListener; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.rltAboutUs:
                openActivity(AboutUsActivity.class);
                break;
            case R.id.rltSetting:
                openActivity(SettingActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
