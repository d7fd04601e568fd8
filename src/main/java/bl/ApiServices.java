/*
 * Builds Retrofit implementations of API interfaces whose methods return ApiCall. Every request
 * goes through the shared client's interceptor, which replaces its URL with
 * HttpManager.resolveUrl's answer. The call adapter gives each method its raw ResponseBody call
 * wrapped in ApiCall, and the parser set on that ApiCall converts the body later.
 */
package bl;

import com.bilibili.okretro.anno.BaseUrl;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import tv.danmaku.bili.http.HttpManager;

/**
 * Makes the retrofit implementation of an API interface on the host its BaseUrl names; its
 * methods answer ApiCall. Each request's URL goes through HttpManager.resolveUrl.
 */
public class ApiServices {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(HttpManager.resolveUrl(request.url().toString())).build());
        }
    }).build();

    private static final CallAdapter.Factory API_CALLS = new CallAdapter.Factory() {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != ApiCall.class) {
                // Returning null lets Retrofit try its other adapters for any return type that is
                // not ApiCall.
                return null;
            }
            return new CallAdapter<ResponseBody, ApiCall<?>>() {
                @Override
                public Type responseType() {
                    // Asking for ResponseBody means Retrofit's built-in converter passes the body
                    // through unconverted.
                    return ResponseBody.class;
                }

                @Override
                public ApiCall<?> adapt(Call<ResponseBody> call) {
                    return new ApiCall<Object>(call);
                }
            };
        }
    };

    public static <T> T create(Class<T> service) {
        // A new Retrofit is built on each call, and an interface without BaseUrl fails here with a
        // NullPointerException.
        return new Retrofit.Builder().baseUrl(service.getAnnotation(BaseUrl.class).value()).client(CLIENT)
                .addCallAdapterFactory(API_CALLS).build().create(service);
    }
}
