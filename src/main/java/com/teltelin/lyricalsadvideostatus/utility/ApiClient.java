package com.teltelin.lyricalsadvideostatus.utility;

import d.aa;
import d.ac;
import d.u;
import d.x;

import f.m;

import com.teltelin.lyricalsadvideostatus.api.ApiService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Builds three ApiService instances over primaryUrl, secondaryUrl and tertiaryUrl. All three share
 * one client configuration and the addAuthParams interceptor.
 */
public class ApiClient {

    private static ApiClient instance;
    private static m primaryRetrofit;
    private static m secondaryRetrofit;
    private static  m tertiaryRetrofit;
    private static  ApiService primaryApi;
    private static  ApiService secondaryApi;
    private static  ApiService tertiaryApi;

    /**
     * These are decrypted when the class loads. CryptoHelper.init and setKey must have run first.
     * Otherwise getInstance() returns null and an exception is thrown, or decrypt returns "" on
     * failure.
     */
    private static String primaryUrl = CryptoHelper.getInstance().decrypt("B578A0D91BED60BE857B02B793CA9BB280FC47F913A9F906D5D9D9241E076534901FC35B3F4AE08A616408620DB9F1CC");
    private static String tertiaryUrl = CryptoHelper.getInstance().decrypt("F01F242406846FF8BF74801ED49DC0C18FCB886ABD4E5F9C570AC3D67102168D47ED2DEE1A98FC59443FEF35A12510B9");
    private static String secondaryUrl = CryptoHelper.getInstance().decrypt("B578A0D91BED60BE857B02B793CA9BB2CDB33000201FAE803DBFDFAF1EF78E5C34F05B5F46ECEB149C069F9C57284E46");

    /**
     * The getters below return null until init has run once.
     */
    static void init() {
        if (instance == null) {
            instance = new ApiClient();
        }
    }

    private ApiClient() {
        com.google.a.f_2 gson = new com.google.a.g().b().c();

        x.a_2 client = new x.a_2();
        client.a(120, TimeUnit.SECONDS);
        // Every request from all three services passes through addAuthParams.
        client.a(ApiClient::addAuthParams);

        // The null checks mean each service is built once per process, even if this constructor
        // runs again.
        if (primaryRetrofit == null) {
            primaryRetrofit = new m.a_2()
                    .a(primaryUrl)
                    .a(f.a.a.a_2.a(gson))
                    .a(client.a())
                    .a();
            primaryApi = primaryRetrofit.a(ApiService.class);
        }
        if (secondaryRetrofit == null) {
            secondaryRetrofit = new m.a_2()
                    .a(secondaryUrl)
                    .a(f.a.a.a_2.a(gson))
                    .a(client.a())
                    .a();
            secondaryApi = secondaryRetrofit.a(ApiService.class);
        }
        if (tertiaryRetrofit == null) {
            tertiaryRetrofit = new m.a_2()
                    .a(tertiaryUrl)
                    .a(f.a.a.a_2.a(gson))
                    .a(client.a())
                    .a();
            tertiaryApi = tertiaryRetrofit.a(ApiService.class);
        }
    }

    /**
     * Adds token and access values to every outgoing request. The token comes from
     * CryptoHelper.getToken, which regenerates it at most about every 3 seconds.
     */
    private static ac addAuthParams(u.a_2 chain) throws IOException {

        String token = CryptoHelper.getToken();
        aa request = chain.a().e()
                .b("token", token)
                .b("access", AppController.packageName)
                .a();
        Logger.log(request.a().toString());
        return chain.a(request);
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
