/*
 * Builds Retrofit service proxies, each on its own OkHttp client. An interceptor rewrites every
 * request: it prepends userId and appVersion to form bodies and sets the OAuth and User-Agent
 * headers. Cookies go through a jar that keeps one JSON map in AppPrefs, so every client built
 * here shares the same stored cookies. Responses are decoded with the Gson from SystemUtility and
 * returned through RxJava 2 call adapters.
 */
package com.cysario.fly.app.network.retrofit;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.app.utility.SystemUtility;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p>
 * RetrofitFactory To Create Service interface with the configuration By Retrofit and OkHttp
 */
public class RetrofitFactory {
    /**
     * Overwritten on every create call. Proxies already returned stay bound to the Retrofit that
     * built them.
     */
    private static Retrofit retrofit;

    public static <S> S createService(Class<S> serviceClass) {
        return createServiceWithScheme(serviceClass, false);
    }

    /**
     * Each call builds a fresh interceptor, cookie jar and OkHttpClient. The flag selects the
     * fixed host path instead of Config.getAppHost().
     */
    public static <S> S createServiceWithScheme(Class<S> serviceClass, boolean isRichartScheme) {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                RequestBody oldRequestBody = chain.request().body();
                RequestBody newRequestBody = oldRequestBody;
                // Form bodies get the default params in front of their own fields; other bodies are sent unchanged
                if (oldRequestBody instanceof FormBody) {
                    FormBody.Builder originFormBuilder = new FormBody.Builder();
                    originFormBuilder.add("userId", "YOUR_USER_ID");
                    originFormBuilder.add("appVersion", SystemUtility.getVersionName());
                    FormBody formBody = (FormBody) oldRequestBody;
                    // Caller fields are copied after the two defaults, in their original order. A
                    // caller field with the same name is sent as a second entry and does not
                    // replace the default.
                    for (int i = 0; i < formBody.size(); i++) {
                        originFormBuilder.add(formBody.name(i), formBody.value(i));
                    }
                    newRequestBody = originFormBuilder.build();
                } else if (oldRequestBody instanceof MultipartBody) {

                }
                Request.Builder originBuilder = chain.request().newBuilder();
                // GET is rebuilt with get(), which carries no body. Every other method is rebuilt
                // as POST with the possibly rewritten body.
                if (chain.request().method().equals("GET")) {
                    originBuilder.get();
                } else {
                    originBuilder.post(newRequestBody);
                }


                // header() replaces any value the service interface already set for these names.
                // The token and user agent are read on every request, so a change takes effect
                // without rebuilding the client.
                originBuilder.header("Authorization", "OAuth " + Config.getOauthToken())
                        .header("User-Agent", FlyApp.getInstance().buildUserAgent(""))
                ;

                Request newRequest = originBuilder.build();
                return chain.proceed(newRequest);
            }
        };


        OkHttpClient persistentCookieJarOkHttpClient = new OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .cookieJar(new PersistentCookieJar())
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .build();

        // The trailing slash is needed because Retrofit resolves relative endpoint paths against
        // this base URL.
        retrofit = new Retrofit.Builder()
                .client(persistentCookieJarOkHttpClient)
                .baseUrl("https://" + (isRichartScheme ? "richart.tw/17api" : Config.getAppHost()) + "/")
                .addConverterFactory(GsonConverterFactory.create(SystemUtility.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * Cookies are keyed by name alone. A later cookie with the same name replaces the earlier one,
     * whatever its domain or path. A stored cookie is offered only to URLs it matches and only
     * until it expires.
     */
    private static class PersistentCookieJar implements CookieJar {

        AppPrefs preferences = new AppPrefs(FlyApp.getInstance());
        Type cookieMapType = new TypeToken<Map<String, Cookie>>() {
        }.getType();
        private Map<String, Cookie> cookies = null;

        /**
         * Rereads the stored JSON on every call, so the map reflects writes from other jar
         * instances. A null or empty string gives an empty map.
         */
        private void loadCookies() {
            if (preferences.getCookie() == null || preferences.getCookie().equals("")) {
                cookies = new HashMap<>();
            } else {
                cookies = SystemUtility.getGson().fromJson(preferences.getCookie(), cookieMapType);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            loadCookies();
            List<Cookie> list = new ArrayList<>();
            for (String key : cookies.keySet()) {
                Cookie cookie = cookies.get(key);
                // Expired cookies are skipped here but stay in storage until a cookie with the
                // same name overwrites them.
                if (cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                    list.add(cookie);
                }
            }
            return list;
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Reloading before merging keeps cookies that other clients saved. The whole map is
            // then written back.
            loadCookies();
            for (Cookie cookie : cookies) {
                this.cookies.put(cookie.name(), cookie);
            }
            preferences.setCookie(SystemUtility.getGson().toJson(this.cookies, cookieMapType));
        }

    }
}
