/*
 * Intercepts outgoing OkHttp requests and, when user info is stored, adds its token as the jtoken
 * header. It then logs the request before passing it on: form field names with their values
 * masked, the query string for non-POST calls, then the full URL.
 */
package com.renvolio.classcourse.student.common.request;

import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.util.AppUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Without stored user info the request goes on unchanged, with no jtoken header.
        if (MyApp.getInstance().getUserInfo() != null) {
            Request.Builder builder = request.newBuilder();
            builder.header("jtoken", MyApp.getInstance().getUserInfo().getToken());
            AppUtils.log("jtoken:***");
            // Rebuilding with the original method and body changes only the header; header()
            // replaces any jtoken already present.
            request = builder.method(request.method(), request.body()).build();
        }
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            // Only form bodies are listed, so a multipart POST such as an avatar upload logs no
            // parameters.
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    sb.append(body.name(i) + "=***,");
                }
                if (sb.length() > 0) {
                    // Drops the trailing comma; for fields mobile and password the log reads
                    // mobile=***,password=***.
                    sb.delete(sb.length() - 1, sb.length());
                }
                AppUtils.log("postParams:" + sb);
            }
        } else {
            AppUtils.log("getParams:" + request.url().query());
        }
        AppUtils.log("url:" + request.url().toString());
        return chain.proceed(request);
    }
}
