/*
 * Builds Retrofit clients over one OkHttp setup and hands out API services from them. Two
 * instances are built lazily, one in SingletonHolder and one in temporaryHolder, each on first
 * access to its holder, and each constructor reads the static mUrl at that moment as its base URL.
 * Callers must run getInstance first, which points the static retrofit at the chosen instance's
 * client, and then createService, which builds the service from whatever retrofit then holds. Each
 * request passes the header interceptor first and the logging interceptor after it, so the log
 * shows the added headers.
 */
package com.dorvaren.asked.network;

import android.content.Context;
import android.os.Build;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.VersionUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 네트워크 처리 매니저
 */
public class NetworkManager {

    /**
     * These fields are static, so every subclass shares them. Each getInstance call points
     * retrofit at the client of the instance it returns, and createService uses that client.
     */
    private static Context mContext;
    private static String mUrl;
    private static Retrofit retrofit;
    /** The client that this instance built from mUrl. */
    private Retrofit client;

    /**
     * mUrl is set before the holder is touched, so on the first call the singleton's client is
     * built with AKApplication.getNetworkUrl(). Later calls update mUrl but not that client's base
     * URL. A null context keeps the previous mContext.
     */
    public static NetworkManager getInstance(Context context) {
        if (context != null) {
            mContext = context;
        }
        mUrl = AKApplication.getNetworkUrl();
        retrofit = SingletonHolder.INSTANCE.client;
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null or empty url leaves mUrl as it was.
     */
    public static NetworkManager getInstance(Context context, String url) {
        if (context != null) {
            mContext = context;
        }

        if (StringUtil.notEmpty(url)) {
            mUrl = url;
        }

        retrofit = temporaryHolder.TEMPORARY_INSTANCE.client;
        return temporaryHolder.TEMPORARY_INSTANCE;
    }

    /**
     * The base URL comes from the static mUrl, not a parameter, so mUrl must hold a valid URL
     * before construction; otherwise Retrofit.Builder.baseUrl throws.
     */
    public NetworkManager(Context context) {

        // 로그 걸기
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(AKApplication.getLogLevel());

        // 연결 시간 설정 및 헤더 설정
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header() replaces any header of the same name already on the request, so
                        // these values win over ones set by a service annotation.
                        Request original = chain.request();
                        // HTTP 헤더의 정보 설정
                        Request.Builder request = original.newBuilder()
                                .header("Accept-Encoding", "gzip")
                                .header("Accept-Charset", "UTF-8")
                                .header("Connection", "Keep-Alive")
                                .header("Content-Type", "application/json; charset=utf-8")
                                .header("Accept", "application/json; charset=utf-8")
                                .header("Accept-Language", "ko-KR;q=1")
                                .header("AK_DEV_MODEL", Build.MODEL)
                                .header("AK_DEV_SERIAL", Build.SERIAL)
                                .header("AK_PLATFORM", "Android")
                                .header("AK_PLATFORM_VER", Build.VERSION.RELEASE)
                                // 현재 앱 버전 확인
                                .header("AK_APP_VER", VersionUtil.currentAppVersion(AKApplication.getContext()));

                        // Optional headers are sent only when they have a value. Certification id
                        // and password are skipped when null or empty, so an empty string sends no
                        // header.
                        if (AKApplication.getDeviceToken() != null) {
                            request.header("AK_DEV_TOK", AKApplication.getDeviceToken());
                        }

                        if (AKApplication.hasAuthToken()) {
                            request.header("AK_ACCESS_TOKEN", AKApplication.getAuthToken());
                        }

                        if (StringUtil.notEmpty(AKApplication.getCertificationId())) {
                            request.header("AK_CT_ID", AKApplication.getCertificationId());
                        }

                        if (StringUtil.notEmpty(AKApplication.getCertificationPw())) {
                            request.header("AK_CT_PW", AKApplication.getCertificationPw());
                        }

                        Response response = chain.proceed(request.build());

                        // The body is read fully into a string, which consumes the original, so a
                        // new body is built with the same content type. Every '%' is escaped to
                        // "%25" first so that URLDecoder turns it back into '%' instead of
                        // decoding or rejecting it. The net change is that '+' becomes a space, so
                        // "a+b%20c" comes back as "a b%20c".
                        return response.newBuilder()
                                .body(ResponseBody.create(response.body().contentType(),
                                        URLDecoder.decode(response.body().string().replaceAll("%", "%25"), "UTF-8")))
                                .build();
                    }
                })
                .addInterceptor(interceptor);

        client = new Retrofit.Builder()
                .baseUrl(mUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
    }

    /**
     * getInstance must run before this, because retrofit stays null until then. The service is
     * bound to whichever instance getInstance last selected.
     */
    protected static <S> S createService(Class<S> serviceClass) {

        return retrofit.create(serviceClass);
    }

    private static class SingletonHolder {

        /**
         * The JVM initializes this field once, on first access to the holder class, and class
         * initialization is thread-safe. mContext and mUrl are read at that moment.
         */
        private static NetworkManager INSTANCE = new NetworkManager(mContext);
    }

    public static class temporaryHolder {

        /**
         * This is a separate instance built once with whatever mUrl held at first access. Its
         * client serves only the calls made through getInstance(context, url).
         */
        private static NetworkManager TEMPORARY_INSTANCE = new NetworkManager(mContext);
    }

}
