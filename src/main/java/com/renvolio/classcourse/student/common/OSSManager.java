/*
 * Uploads local files to a fixed object storage bucket using temporary STS credentials. A caller
 * builds an instance from a credential set and then calls upload once per file. Each upload gets a
 * new object key under a folder for the current day. Progress, success or failure is reported
 * through an optional OSSUploadProgressListener. All instances share the static endpoint, bucket
 * and date format.
 */
package com.renvolio.classcourse.student.common;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 阿里OSS处理文件上传
 */
public class OSSManager {
    private OSSClient oss;
    // With no scheme the OSS SDK (2.9.21) adds its default, https, which http.proxyHost does not cover.
    public static final String endpoint = "http://oss-cn-beijing.aliyuncs.com";
    public static final String bucket = "sample-bucket";
    private static SimpleDateFormat dayFolderFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * 加载授权STS（权限控制 安全控制）
     */
    public OSSManager(String accessKeyId, String accessKeySecret, String securityToken) {

        // Both values are constants, so this throws IllegalArgumentException only when one is set
        // to an empty string, and the client is created only after the check passes.
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(bucket)) {
            throw new IllegalArgumentException("endpoint or bucket not init...");
        }

        OSSStsTokenCredentialProvider credentialProvider
                = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        // Binds the client to the application context rather than to an activity, so the instance
        // does not hold any one screen.
        oss = new OSSClient(MyApp.getInstance().getApplicationContext(), endpoint, credentialProvider);
    }


    /**
     * onUpload receives the SDK's byte counts, onSuccess also receives objAliPath (the object key
     * the file was stored under), and onFailure receives only the local path.
     */
    public interface OSSUploadProgressListener {
        void onUpload(String filePath, PutObjectRequest request, long currentSize, long totalSize);

        void onSuccess(String filePath, String objAliPath, PutObjectRequest request, PutObjectResult result);

        void onFailure(String filePath);
    }


    /**
     * 上传文件，对象名为日期目录加随机名并保留原扩展名
     */
    public OSSAsyncTask upload(final String uploadFilePath, final OSSUploadProgressListener listener) {
        AppUtils.log("uploadFilePath:" + uploadFilePath);
        String randomName = UUID.randomUUID().toString().replace("-", "");
        // The key is the day folder in yyyyMMdd form, a slash, the UUID's 32 hex digits, and the
        // text from the path's last '.'. For "/sdcard/a/photo.jpg" that is the day, "/", 32
        // characters and ".jpg". A path with no '.' makes lastIndexOf return -1, so substring
        // throws before any request is sent.
        final String objNamePath = dayFolderFormat.format(new Date()) + "/"
                + randomName
                + uploadFilePath.substring(uploadFilePath.lastIndexOf("."));
        PutObjectRequest put = new PutObjectRequest(bucket, objNamePath, uploadFilePath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (listener != null) {
                    listener.onUpload(uploadFilePath, request, currentSize, totalSize);
                }
            }
        });

        // Returns the SDK's handle for the started request. The generated key reaches the caller
        // only through onSuccess.
        return oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                AppUtils.log("=========================UploadSuccess========================");
                if (listener != null) {
                    listener.onSuccess(uploadFilePath, objNamePath, request, result);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The failure callback may arrive off the UI thread, so the network-error toast is
                // posted with runOnUiThread. The toast is skipped when no activity is current, but
                // the listener is told either way.
                if (MyApp.getInstance().getCurrentActivity() != null) {
                    MyApp.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(MyApp.getInstance().getString(R.string.error_net_work));
                        }
                    });
                }
                AppUtils.log("=========================UploadFailure========================");
                if (listener != null) {
                    listener.onFailure(uploadFilePath);
                }
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    serviceException.printStackTrace();
                }
            }
        });
    }
}
