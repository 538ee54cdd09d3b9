/*
 * App-level helpers built on BaseUtils. They build a storage URL from an object path, read a query
 * parameter, turn a local file into an OkHttp multipart part, set up a RecyclerView and hide the
 * soft keyboard. Every method is static and none keeps state.
 */
package com.renvolio.classcourse.student.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cn.belnotix.baselib.util.BaseUtils;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.StringUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AppUtils extends BaseUtils {
    public static String getOssUrl(String path) {
        // Returns null instead of a URL when StringUtils.isNotEmpty rejects the path. Otherwise
        // the path is appended unchanged, with no encoding.
        return StringUtils.isNotEmpty(path) ? "https://sample-bucket.oss.example/" + path : null;
    }

    /**
     * Reads everything after the first '?'; with no '?', indexOf returns -1 and the whole string
     * is scanned. Returns the value of the first pair named param, or null. For
     * "a?type=1&x=2" and "type" it returns "1".
     */
    public static String getQueryParam(String url, String param) {
        String result = null;
        String query = url.substring(url.indexOf("?") + 1);
        for (String pair : query.split("&")) {
            // Matching on param plus '=' keeps "typeX=1" from matching "type". The value is
            // returned as written, without URL decoding, and a null url throws.
            if (pair.startsWith(param + "=")) {
                result = pair.substring(param.length() + 1);
                break;
            }
        }
        return result;
    }

    /**
     * Returns null when the file does not exist or when any step throws, so callers must check the
     * result before adding the part to a request.
     */
    public static MultipartBody.Part buildMultipartPart(String name, String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                String mimeType = getMimeType(path);
                AppUtils.log("mimeType:" + mimeType);
                RequestBody body = RequestBody.create(MediaType.parse(mimeType), file);
                return MultipartBody.Part.createFormData(name, file.getName(), body);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setupRecyclerView(Context context, RecyclerView recyclerView) {
        IRecyclerViewUtil.WrapContentLinearLayoutManager llm = new IRecyclerViewUtil.WrapContentLinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        IRecyclerViewUtil.DividerItemDecoration dividerItemDecoration = new IRecyclerViewUtil.DividerItemDecoration(
                context.getResources().getColor(android.R.color.transparent), 1, 1);
        // Each call adds one more decoration, so calling this twice on the same view stacks two
        // dividers.
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // 强制隐藏键盘
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

}
