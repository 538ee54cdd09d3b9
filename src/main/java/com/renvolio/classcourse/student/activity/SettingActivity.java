/*
 * Shows and edits the user's profile, taking avatar, nickname and phone from the user info held by
 * MyApp. It also offers entries for changing the phone and password, and a logout action. Each
 * edit goes to the server first. Only on success is the local UserInfo changed and written back
 * with setUserInfo, and a CommonEvent is posted on EventBus so other screens can refresh. The
 * activity itself subscribes between initData and onDestroy to pick up phone changes. Avatar
 * changes use the crop flows of BasePhotoActivity and end in onTakeResult, which uploads the
 * compressed image.
 */
package com.renvolio.classcourse.student.activity;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.AvatarLoader;
import com.cn.belnotix.baselib.util.TextViewUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.view.ConfirmDialog;
import com.cn.belnotix.baselib.view.sheet.ActionSheetDialog;
import com.cn.belnotix.baselib.view.sheet.SheetListAdapter;
import com.cn.belnotix.baselib.view.ctrl.bean.CtrlItem;
import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.UserInfo;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.common.CommonEvent;
import com.renvolio.classcourse.student.common.request.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.model.TResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 修改学生信息表控制层
 */
public class SettingActivity extends BasePhotoActivity implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView phoneView;
    private Button logoutButton;
    private AvatarLoader avatarLoader;
    private ActionSheetDialog avatarPicker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        avatarView = findViewById(R.id.imgAvatar);
        nicknameView = findViewById(R.id.txtNickname);
        phoneView = findViewById(R.id.txtPhone);
        logoutButton = findViewById(R.id.btnLogout);
    }

    @Override
    protected void initListeners() {
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setTitleText(R.string.txt_setting);

        avatarLoader = new AvatarLoader(this);
        avatarLoader.loadImage(avatarView, MyApp.getInstance().getUserInfo().getAvatar(), R.mipmap.ic_avatar_default);
        phoneView.setText(MyApp.getInstance().getUserInfo().getMobile());
        TextViewUtil.setText(nicknameView, MyApp.getInstance().getUserInfo().getNickname());
        // Registered here and unregistered in onDestroy. onCommonEvent receives phone-change
        // events only while registered.
        EventBus.getDefault().register(this);

        // The logout button is shown only when checkLogin(false) reports true.
        logoutButton.setVisibility(checkLogin(false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
    }

    private void showNicknameDialog(){
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle("修改姓名");
        final EditText editText = new EditText(this);
        editText.setText(MyApp.getInstance().getUserInfo().getNickname());
        editText.setSingleLine();
        // getDimension already returns pixels, so the size is set in pixel units to avoid scaling
        // it a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.txtSizeNormal));
        // Puts the cursor after the prefilled nickname.
        editText.setSelection(editText.getText().length());
        editText.setTextColor(getResources().getColor(R.color.txtColorDark));

        confirmDialog.setCustomView(editText);
        confirmDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Input is trimmed first, so a name made only of spaces counts as empty and shows
                // an error instead of sending a request. "  Li " is saved as "Li".
                String nickname = editText.getText().toString().trim();
                if (StringUtils.isNotEmpty(nickname)) {
                    saveNickname(nickname);
                } else {
                    ToastUtil.show(R.string.error_empty_personal_name);
                }
            }
        });
        confirmDialog.show();
    }


    private void saveNickname(final String nickname) {
        showLoading();
        request(getCommonRequest().saveNickname(nickname), new
                ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        // Local state changes only after the server accepts the name. On error the
                        // view and the stored user info keep the old value.
                        nicknameView.setText(nickname);
                        MyApp.getInstance().getUserInfo().setNickname(nickname);
                        // The edited object is passed back through setUserInfo, so MyApp's setter
                        // handles the new nickname as it does any other user change.
                        MyApp.getInstance().setUserInfo(MyApp.getInstance().getUserInfo());

                        // The event carries the new nickname for subscribers on other screens.
                        EventBus.getDefault().post(new CommonEvent(nickname, CommonEvent.EVENT_NICKNAME_CHANGED));

                        hideLoading();
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        hideLoading();
                    }
                });
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        // Only EVENT_PHONE_CHANGED is handled: it re-reads the mobile number from the stored user info.
        // Other codes are ignored.
        switch (event.getEvent()) {
            case CommonEvent.EVENT_PHONE_CHANGED:
                phoneView.setText(MyApp.getInstance().getUserInfo().getMobile());
                break;
        }
    }

    protected void showAvatarPicker() {
        // The sheet is built on first use and reused on later taps.
        if (null==avatarPicker) {
            List<CtrlItem> list = new ArrayList<>();
            list.add(new CtrlItem(getString(R.string.txt_take_capture), R.string.txt_take_capture));
            list.add(new CtrlItem(getString(R.string.txt_pick_from_gallery), R.string.txt_pick_from_gallery));
            avatarPicker = new ActionSheetDialog(
                    this, list, new SheetListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, CtrlItem item) {
                    // Each CtrlItem was built with its string resource id as its value, so the
                    // parsed value is matched against those ids. For example, the gallery row
                    // yields R.string.txt_pick_from_gallery and starts the gallery crop flow.
                    switch (Integer.parseInt(item.getValue())) {
                        case R.string.txt_pick_from_gallery:
                            pickFromGalleryWithCrop();
                            break;

                        case R.string.txt_take_capture:
                            requestCameraWithCrop();
                            break;
                    }
                }
            }
            );
        }
        avatarPicker.showAt(getRootView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogout:
                logout();

                break;

            case R.id.imgAvatar:
                // 剪切头像
                showAvatarPicker();

                break;

            case R.id.rltNickname:
                showNicknameDialog();

                break;

            case R.id.rltPhone:
                // 修改手机号，首先需要验证老手机号
                openActivity(ChangePhoneStepOne.class);

                break;

            case R.id.rltPwd:
                openActivity(ModifyPwdActivity.class);

                break;
        }
    }

    private void logout() {
        showLoading();
        request(getCommonRequest().logout(), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                hideLoading();

                // User info is cleared before the login screen opens. Every other activity except
                // login is then finished.
                MyApp.getInstance().setUserInfo(null);

                openActivity(LoginActivity.class, true);
                MyApp.getInstance().finishAllExceptLogin();
            }

            @Override
            public void onResponseError(int code, String message) {
                hideLoading();
            }
        });
    }

    @Override
    public void onTakeResult(TResult result) {
        showLoading();
        // Uploads the compressed image as a multipart part named "file". The raw response body is
        // taken as the new avatar value.
        request(getCommonRequest().uploadAvatar(
                AppUtils.buildMultipartPart("file",  result.getImage().getCompressPath())),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        hideLoading();

                        MyApp.getInstance().getUserInfo().setAvatar(response);
                        // The stored user info is written back and the view reloads from it.
                        // EVENT_CHANGE_AVATAR then tells other screens.
                        MyApp.getInstance().setUserInfo(MyApp.getInstance().getUserInfo());

                        avatarLoader.loadImage(avatarView, MyApp.getInstance().getUserInfo().getAvatar());

                        EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_CHANGE_AVATAR));
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        hideLoading();
                    }

                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so a closed screen no longer receives events.
        EventBus.getDefault().unregister(this);
    }
}
