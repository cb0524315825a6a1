/*
 * An OkHttp interceptor that runs before requests other than login and logout and checks the
 * stored expiry time. If the token has expired or expires within ten minutes, it logs in again
 * synchronously with the stored credentials to get a new token. The new token and expiry are
 * written back through SpUtils, so later requests see the new expiry, and the token is set as a
 * "token" header on the outgoing request. If the refresh yields nothing, the request proceeds
 * without that header change. Each refresh uses a fresh OkHttpClient with no interceptors, so its
 * own login call never re-enters this code.
 */
package com.norvotia.fbwormmonitor.interceptor;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvotia.fbwormmonitor.api.ApiConfig;
import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseHttpResult;
import com.norvotia.fbwormmonitor.bean.LoginBean;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.SpUtils;

import java.io.IOException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor1 implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        // The check is a substring match on the whole URL, so any URL containing either fragment
        // also skips the expiry check.
        if (!originalRequest.url().toString().contains("customUser/Login")&&!originalRequest.url().toString().contains("customUser/quitlogin")) {
            if (isTokenExpired()) {//本地保存的token已过期或即将过期

                String newToken = this.getNewToken();//同步请求方式，获取最新的Token

                if (newToken != null && !newToken.isEmpty()) {

                    // header() replaces any existing token header rather than adding a second one.
                    originalRequest = originalRequest.newBuilder().header("token", newToken).build();
                }
            }
        }
        Response originalResponse = chain.proceed(originalRequest.newBuilder().build());
        return originalResponse;
    }

    // 用新token替换url中的token参数后重试原请求
    private Response getResponse1(Chain chain, Request originalRequest, Response originalResponse, String newToken) throws IOException {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme("http")
                .addPathSegment(originalRequest.url().encodedPathSegments().get(0))
                .host(ApiConfig.BASE_URL);
        Set<String> parameterNames = originalRequest.url().queryParameterNames();
        for (int i = 0; i < parameterNames.size(); i++) {
            String parameterName = originalRequest.url().queryParameterName(i);
            if (!"token".equals(parameterName)) {
                urlBuilder.addQueryParameter(parameterName, originalRequest.url().queryParameterValue(i));
            } else {
                urlBuilder.addQueryParameter("token", newToken);
            }
        }
        Request newRequest = originalRequest.newBuilder()
                .url(urlBuilder.build())
                .build();
        originalResponse.body().close();
        return chain.proceed(newRequest);
    }


    private String getNewToken() throws IOException {

        OkHttpClient httpClient = new OkHttpClient();

        // 同步请求登录接口获取新的token
        FormBody body = new FormBody.Builder().add("loginName", (String) SpUtils.get("userName", ""))
                .add("loginPwd", (String)SpUtils.get("password", ""))
                .add("loginSign", WormApplication.ANDROID_ID)
                .build();

        Request request = new Request.Builder().url(ApiConfig.GET_TOKEN_URL)
                .post(body)
                .build();

        Call call = httpClient.newCall(request);

        try {

            Response response = call.execute();

            String json = response.body().string();

            Gson gson = new Gson();
            TypeToken<BaseHttpResult<LoginBean>> type = new TypeToken<BaseHttpResult<LoginBean>>() {
            };

            BaseHttpResult<LoginBean> loginBeanBaseHttpResult = gson.fromJson(json, type.getType());
            // A reply without data returns an empty string, which intercept treats as a failed
            // refresh and leaves the header unchanged.
            if (loginBeanBaseHttpResult.getData() != null) {
                SpUtils.put("token", loginBeanBaseHttpResult.getData().getToken());
                SpUtils.put("expired_date", loginBeanBaseHttpResult.getData().getExpDate());
                Log.i("token", "token refreshed");
                return loginBeanBaseHttpResult.getData().getToken();
            } else {
                return "";
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException from execute or from reading the body.
        return "";
    }

    // token在10分钟内过期即视为已过期
    private boolean isTokenExpired() {

        // Example: an expiry stored as now+300000 ms is below now+600000, so the token counts as
        // expired and is refreshed. A missing expiry defaults to 0, which forces a refresh every
        // time.
        if ((long) SpUtils.get("expired_date",0l)<DateUtil.currentTimeMillisLong()+600000l){
            return true;
        }
        return false;
    }
}
