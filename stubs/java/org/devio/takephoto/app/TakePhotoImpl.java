// Stand-in for TakePhoto's TakePhotoImpl (not served by any registry here).
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks through the system's intents: the gallery with ACTION_PICK (type image/*), the camera
 * with ACTION_IMAGE_CAPTURE writing to the given uri. On RESULT_OK takeSuccess reports the
 * picture's file as the original path; with compression on, the compressed path is a new file of
 * its own in the cache's compress folder (re-encoded as JPEG to fit the max size where it is
 * larger), else the original again. Nothing is cropped. RESULT_CANCELED reports takeCancel; a
 * result without a readable file reports takeFail.
 */
public class TakePhotoImpl implements TakePhoto {

    private static final int REQUEST_PICK = 2001;
    private static final int REQUEST_CAPTURE = 2002;

    private static final String KEY_OUT_PUT_URI = "takephoto.outPutUri";

    private final Activity activity;
    private final TakeResultListener listener;

    /**
     * Where the camera writes the photo; kept across a saved instance state.
     */
    private Uri outPutUri;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUT_PUT_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the capture uri is saved here; compressConfig is not, so after the activity is
        // recreated the host has to call onEnableCompress again or results come back uncompressed.
        // The library's TakePhotoImpl saves its compression settings along with the uri.
        if (outPutUri != null) {
            outState.putParcelable(KEY_OUT_PUT_URI, outPutUri);
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is dropped, and compression runs with no progress shown, whereas the
        // library shows a progress dialog while it compresses when the flag is true.
        this.compressConfig = config;
    }

    @Override
    public void onPickFromGallery() {
        pickFromGallery();
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pickFromGallery();
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        capture(outPutUri);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        capture(outPutUri);
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        start(intent, REQUEST_PICK);
    }

    private void capture(Uri uri) {
        outPutUri = uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The output uri is also given as the intent's clip data, with read and write grants, so
        // the camera app may write to it and the platform leaves the uri as it is.
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "没有可用的应用");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeFail(TResult.of(null), "操作失败");
            return;
        }
        Uri uri = requestCode == REQUEST_CAPTURE ? outPutUri : (data == null ? null : data.getData());
        String path = toPath(uri);
        if (path == null || !new File(path).isFile()) {
            listener.takeFail(TResult.of(null), "没有获取到图片");
            return;
        }
        String compressPath = path;
        if (compressConfig != null) {
            try {
                compressPath = compress(path, compressConfig.getLubanOptions().getMaxSize());
            } catch (IOException e) {
                listener.takeFail(TResult.of(null), "图片压缩失败");
                return;
            }
        }
        listener.takeSuccess(TResult.of(TImage.of(path, compressPath)));
    }

    /**
     * @return the path of a new file holding the picture: a copy where it fits maxSize (or is no
     * picture that decodes), else a JPEG re-encoded at lower quality until it fits
     */
    private String compress(String path, int maxSize) throws IOException {
        File dir = new File(activity.getCacheDir(), "compress");
        dir.mkdirs();
        Bitmap bitmap = new File(path).length() > maxSize ? BitmapFactory.decodeFile(path) : null;
        String name = new File(path).getName();
        String suffix = bitmap != null || name.lastIndexOf('.') < 0 ? ".jpg" : name.substring(name.lastIndexOf('.'));
        File out = File.createTempFile("IMG_", suffix, dir);
        try (OutputStream to = new FileOutputStream(out)) {
            if (bitmap == null) {
                try (InputStream from = new FileInputStream(path)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = from.read(buffer)) > 0; ) {
                        to.write(buffer, 0, n);
                    }
                }
            } else {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                for (int quality = 90; quality > 0; quality -= 10) {
                    jpeg.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
                    if (jpeg.size() <= maxSize) {
                        break;
                    }
                }
                jpeg.writeTo(to);
            }
        }
        return out.getPath();
    }

    /**
     * @return a file uri's path, or a content uri's MediaStore DATA column; null when unknown
     */
    private String toPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            // An unknown provider or a refused query leaves the path unknown.
        }
        return null;
    }
}
