/*
 * Builds three Retrofit clients of the same ApiService interface, each on its own base URL taken
 * from a system property or a decrypted string. init() creates the single instance once, and its
 * constructor fills the static Retrofit and ApiService fields, so the static getters return null
 * until init has run. Every request from all three clients passes through addAuthParams, which
 * adds a token from CryptoHelper and the package name from AppController as headers.
 */
package com.teltelin.lyricalsadvideostatus.utility;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.teltelin.lyricalsadvideostatus.api.ApiService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * Set only by init, and once set it stops the constructor from running a second time.
     */
    private static ApiClient instance;
    private static Retrofit primaryRetrofit;
    private static Retrofit secondaryRetrofit;
    private static  Retrofit tertiaryRetrofit;
    private static  ApiService primaryApi;
    private static  ApiService secondaryApi;
    private static  ApiService tertiaryApi;

    /**
     * These are decrypted when the class loads, unless the system properties api.primary,
     * api.secondary and api.tertiary give them. To decrypt, CryptoHelper.init and setKey must have
     * run first.
     * Otherwise getInstance() returns null and an exception is thrown, or decrypt returns "" on
     * failure.
     */
    private static String primaryUrl = baseUrl("api.primary", "B578A0D91BED60BE857B02B793CA9BB280FC47F913A9F906D5D9D9241E076534901FC35B3F4AE08A616408620DB9F1CC");
    private static String tertiaryUrl = baseUrl("api.tertiary", "F01F242406846FF8BF74801ED49DC0C18FCB886ABD4E5F9C570AC3D67102168D47ED2DEE1A98FC59443FEF35A12510B9");
    private static String secondaryUrl = baseUrl("api.secondary", "B578A0D91BED60BE857B02B793CA9BB2CDB33000201FAE803DBFDFAF1EF78E5C34F05B5F46ECEB149C069F9C57284E46");

    /**
     * The system property when it is set, else the decrypted value, so a set property needs no
     * decryption.
     */
    private static String baseUrl(String property, String encrypted) {
        String url = System.getProperty(property);
        return url != null ? url : CryptoHelper.getInstance().decrypt(encrypted);
    }

    /**
     * Package-private, so set-up code in this package decides when the clients are built. Calling
     * it again does nothing.
     */
    static void init() {
        if (instance == null) {
            instance = new ApiClient();
        }
    }

    private ApiClient() {
        // Lenient Gson accepts loosely formed JSON, such as unquoted names or strings, instead of
        // failing the whole reply.
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setLenient().create();

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Only the connect phase waits up to 120 seconds; read and write timeouts keep OkHttp's
        // defaults. Each client.build() below makes a separate OkHttpClient with these same
        // settings and the same interceptor.
        client.connectTimeout(120, TimeUnit.SECONDS);
        client.addInterceptor(ApiClient::addAuthParams);

        // Each pair of fields is built only while still null, so an API already in place is kept.
        // Retrofit requires a base URL that ends in a slash, and the value from baseUrl is passed
        // on unchanged.
        if (primaryRetrofit == null) {
            primaryRetrofit = new Retrofit.Builder()
                    .baseUrl(primaryUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client.build())
                    .build();
            primaryApi = primaryRetrofit.create(ApiService.class);
        }
        if (secondaryRetrofit == null) {
            secondaryRetrofit = new Retrofit.Builder()
                    .baseUrl(secondaryUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client.build())
                    .build();
            secondaryApi = secondaryRetrofit.create(ApiService.class);
        }
        if (tertiaryRetrofit == null) {
            tertiaryRetrofit = new Retrofit.Builder()
                    .baseUrl(tertiaryUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client.build())
                    .build();
            tertiaryApi = tertiaryRetrofit.create(ApiService.class);
        }
    }

    private static Response addAuthParams(Interceptor.Chain chain) throws IOException {

        // Fetched on every request, so a new token is used as soon as CryptoHelper's expiry has
        // passed.
        String token = CryptoHelper.getToken();
        // header() replaces any earlier value of the same name instead of adding a second one.
        Request request = chain.request().newBuilder()
                .header("token", token)
                .header("access", AppController.packageName)
                .build();
        Logger.log(request.url().toString());
        return chain.proceed(request);
    }

    public static ApiService getPrimaryApi() {
        return primaryApi;
    }

    public static ApiService getSecondaryApi() {
        return secondaryApi;
    }

    public static ApiService getTertiaryApi() {
        return tertiaryApi;
    }
}
