/*
 * Reads QR codes from the live camera or from a gallery image and acts on links to a known
 * download page. The launcher passes type, extra and optionally classId. scanType filters which
 * link types are accepted, with "all" accepting either. extra picks the action: "bind" binds a
 * cloud course to classId through a request, and "look" opens a web screen. Camera scanning starts
 * after the permission helper grants access, or in onStart when permission is already held, and
 * the camera stops in onStop. Gallery picks go through a TakePhoto instance, to which the activity
 * forwards lifecycle, result and permission callbacks.
 */
package com.renvolio.classcourse.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.cn.belnotix.baselib.permission.PermissionCallback;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.common.CommonEvent;
import com.renvolio.classcourse.student.common.RequestCameraPermissionHelper;
import com.renvolio.classcourse.student.common.request.ResponseListener;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 扫描二维码
 */

public class ScanActivity extends BaseActivity implements
        View.OnClickListener,
        QRCodeView.Delegate,
        PermissionCallback,
        TakePhoto.TakeResultListener,
        InvokeListener{

    private ZXingView zxingView;

    // 请求相机权限
    private RequestCameraPermissionHelper permissionHelper;

    private TakePhoto takePhoto;
    private InvokeParam invokeParam;

    // 扫描类型
    private String scanType;
    private String classId;
    private String extra;

    /**
     * Passes classId, which binding requires. handleScanResult binds only when classId is
     * non-null, so a screen opened through start(), which leaves it out, can only take the "look"
     * actions.
     */
    public static void startForClass(Activity act, String type, String classId, String extra) {
        Intent intent = new Intent(act, ScanActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("type", type);
        intent.putExtra("extra",extra);

        act.startActivity(intent);
    }

    public static void start(Activity act,String type,String extra) {
        Intent intent = new Intent(act, ScanActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("extra",extra);

        act.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates the TakePhoto instance and gives it the saved state ahead of the base setup.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Built lazily once. The invocation handler, bound with this activity as
            // InvokeListener, routes TakePhoto calls such as onPickFromGallery through invoke()
            // for a permission check. TakePhotoImpl reports picks to the TakeResultListener
            // methods here.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }

        return takePhoto;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initViews() {
        zxingView = findViewById(R.id.zxingview);
        // The title bar's right text, set to the album label in initData, opens the gallery
        // picker. onClick matches it by the txtTitleRight id.
        getRightView().setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        zxingView.setDelegate(this);
    }

    @Override
    protected void initData() {
        classId = getIntent().getStringExtra("classId");
        scanType = getIntent().getStringExtra("type");
        extra = getIntent().getStringExtra("extra");

        setWhiteBackIcon();
        setTitleText(R.string.txt_scan);
        setRightText(R.string.txt_album);

        // The helper reports back through onGranted, which opens the camera and starts scanning,
        // or through onDenied, which closes the screen.
        permissionHelper = new RequestCameraPermissionHelper(this, this);
        setPermissionHandler(permissionHelper);
        permissionHelper.checkPermissions();
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    /**
     * 二维码扫描的回调接口
     * @param result 扫描的结果
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        AppUtils.log("扫描结果为：" + result);

        // 未识别，重新扫描
        if (!handleScanResult(result)) {
            // 重新启动扫描效果
            zxingView.startSpot();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    private boolean isTypeMatch(String type) {
        // scanType "all" accepts either link type. Otherwise the link's type must equal scanType,
        // so scanType "2" rejects a type=1 link. A null scanType matches nothing.
        return type.equals(scanType) || "all".equals(scanType);
    }

    private boolean handleScanResult(String result) {
        AppUtils.log("result:"+result);
        try {
            // Only text containing the fixed download-page address is parsed. Anything else skips
            // the switch and ends at the invalid-code toast.
            if (result.contains("www.school-app.example:8081/wx/#/downLoadAppPage?")) {
                String type = AppUtils.getQueryParam(result, "type");
                // If the type parameter comes back null, the switch throws NullPointerException.
                // The catch below treats that like an unknown type.
                switch (type) {
                    case "1":
                        // 云课
                        String uniqueId = AppUtils.getQueryParam(result, "uniqueId");

                        if (isTypeMatch(type)) {
                            // 如果是绑定
                            if (uniqueId != null && classId != null && "bind".equals(extra)) {
                                bindCloudCourse(uniqueId);
                                return true;
                            }
                            // 如果是查看
                            else if (uniqueId != null && "look".equals(extra)) {
                                openActivity(uniqueId, CloudCourseWebActivity.class);
                                finish();
                                return true;
                            }
                        }

                        ToastUtil.show("二维码无效！");

                        return false;
                    case "2":
                        // 云课资源
                        // type=2&courseId=2&resourceId=7

                        if (isTypeMatch(type)) {
                            String courseId = AppUtils.getQueryParam(result, "courseId");
                            String resId = AppUtils.getQueryParam(result, "resourceId");

                            // Link type 2 has no bind action. It needs both courseId and
                            // resourceId, and extra must be "look".
                            if (courseId != null && resId != null && "look".equals(extra)) {
                                CloudResWebActivity.start(getActivity(), courseId, resId);
                                finish();
                                return true;
                            }
                        }

                        ToastUtil.show("二维码无效！");

                        return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for foreign links, for type values other than 1 or 2, and after exceptions. The
        // live-scan caller restarts spotting on false.
        ToastUtil.show("二维码无效！");

        return false;
    }

    /**
     * The screen closes only when the bind succeeds. On error the dialog is dismissed and the
     * screen stays open, scanning again.
     */
    private void bindCloudCourse(String uniqueId) {
        showLoading();
        request(getCommonRequest().bindCloudCourseClass(uniqueId, classId),
                new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                AppUtils.log("data:"+response);

                hideLoading();
                ToastUtil.show("绑定成功！");
                // Posts EVENT_BIND_CLOUD_CLASS_COURSE on the default EventBus so that subscribed
                // screens can react before this one closes.
                EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_BIND_CLOUD_CLASS_COURSE));

                finish();
            }

            @Override
            public void onResponseError(int code, String message) {
                hideLoading();
                zxingView.startSpot();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without permission, scanning starts from onGranted instead. This covers
        // returning to a screen where permission was already granted.
        if (isPermissionGranted()) {
            startScanning();
        }
    }

    private void startScanning() {
        // startScanning runs from both onStart and onGranted. The guard covers a call made before
        // initViews has assigned the view.
        if (null==zxingView) {
            return;
        }

        try {
            AppUtils.log("开始扫描");
            zxingView.startSpotAndShowRect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Stops the camera whenever the screen leaves view, and onStart restarts scanning on
            // return if permission is held. Failures are logged instead of crashing.
            zxingView.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            zxingView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtTitleRight:
                // 打开相册，识别正在的二维码图片
                getTakePhoto().onPickFromGallery();

                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        try {
            // Decodes the picked image's original file synchronously. A non-empty result goes to
            // handleScanResult, which shows its own toast if the code is not usable. A null or
            // empty result, or any exception, ends at the parse-failure toast.
            String content = QRCodeDecoder.syncDecodeQRCode(result.getImage().getOriginalPath());
            AppUtils.log("content:" + content);
            AppUtils.log("图片路径:"+result.getImage().getOriginalPath());
            if (StringUtils.isNotEmpty(content)) {
                handleScanResult(content);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ToastUtil.show("解析失败！");
    }

    @Override
    public void takeFail(TResult result, String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void takeCancel() {
        AppUtils.log(getString(R.string.msg_operation_canceled));
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // WAIT means a permission request is pending. The param is kept so that
        // onRequestPermissionsResult can resume the same TakePhoto call once the user answers.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }

        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so TakePhoto receives the gallery result and calls takeSuccess, takeFail or
        // takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome to TakePhoto's PermissionManager together with the invokeParam stored
        // by invoke().
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
    }

    @Override
    public void onGranted(String[] permissions) {
        // 处理权限申请后的逻辑
        zxingView.startCamera();
        // Restricts decoding to two-dimensional codes before spotting starts.
        zxingView.setType(cn.bingoogolapple.qrcode.core.BarcodeType.TWO_DIMENSION,null);

        // 获取权限，统一开启扫描
        startScanning();
    }

    @Override
    public void onDenied(String permission) {
        // Scanning needs the camera, so refusing it closes the screen.
        finish();
    }



}
