// Stand-in for TakePhoto's TakePhoto interface (not served by any registry here).
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

/**
 * Picks a picture from the gallery or the camera and reports it to a {@link TakeResultListener}.
 * The host forwards onCreate, onSaveInstanceState and onActivityResult.
 */
public interface TakePhoto {

    /**
     * Opens the gallery.
     */
    void onPickFromGallery();

    /**
     * Opens the gallery; the picture would be cropped into outPutUri with the options.
     */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /**
     * Opens the camera, which writes the photo to outPutUri.
     */
    void onPickFromCapture(Uri outPutUri);

    /**
     * Opens the camera, which writes the photo to outPutUri; the photo would then be cropped.
     */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /**
     * Sets how results are compressed.
     *
     * @param showCompressDialog whether progress is shown while compressing
     */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Receives the outcome of a pick.
     */
    interface TakeResultListener {

        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
