/*
 * Each model copies the shared HttpService in a field initializer. getService builds it on the
 * first call, under the class lock, and reuses it afterwards. A request first gets the token
 * header, then passes through TokenInterceptor1. Answers are parsed by Gson and returned as RxJava
 * 2 types through the HttpService interface.
 */
package com.norvotia.fbwormmonitor.base;

import com.norvotia.fbwormmonitor.api.ApiConfig;
import com.norvotia.fbwormmonitor.http.HttpService;
import com.norvotia.fbwormmonitor.interceptor.TokenInterceptor1;
import com.norvotia.fbwormmonitor.mvp.IModel;
import com.norvotia.fbwormmonitor.util.SpUtils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every model calls the platform through httpService: one Retrofit client on ApiConfig.BASE_URL
 * that sends the saved token in the "token" header and refreshes it through TokenInterceptor1.
 */
public class BaseModel implements IModel {
    private static HttpService service;

    /**
     * Runs at every model construction. After the first, every model gets the same service
     * instance.
     */
    protected HttpService httpService = getService();

    /**
     * synchronized so that two models created on different threads do not both build a client.
     */
    private static synchronized HttpService getService() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("token", (String) SpUtils.get("token", ""))
                            .build()))
                    .addInterceptor(new TokenInterceptor1())
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(ApiConfig.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(HttpService.class);
        }
        return service;
    }
}
