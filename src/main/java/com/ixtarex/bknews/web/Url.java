/*
 * Builds one Retrofit WebService for each effective base URL, caches it and shares one
 * OkHttpClient, with its connection pool, among all of them.
 */
package com.ixtarex.bknews.web;

import com.ixtarex.bknews.util.AppConstant;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Retrofit services. getWebService follows AppConstant.URL_BASE as it is at each call, so a
 * language switch takes effect on the next request. The e-paper service has a base of its own.
 * When the system property bknews.server is set (e.g. http://127.0.0.1:8080), it replaces the
 * scheme and host of every base URL, keeping the path.
 */
public class Url {

    private static final String EPAPER_URL_BASE = "https://www.portal.example/epaper/Webservices/";

    private static final OkHttpClient client = new OkHttpClient();
    private static final Map<String, WebService> services = new HashMap<>();

    public static WebService getWebService() {
        return getService(AppConstant.URL_BASE);
    }

    public static WebService getEPaperWebService() {
        return getService(EPAPER_URL_BASE);
    }

    /**
     * Synchronized because the static cache can be reached from several threads. The cache key is
     * the URL after the override, so a different server port gets fresh services.
     */
    private static synchronized WebService getService(String baseUrl) {
        String server = System.getProperty("bknews.server");
        if (server != null && !server.isEmpty()) {
            // Trailing slashes are stripped because encodedPath starts with one; otherwise a
            // server value ending in a slash would produce a double slash before the kept path.
            baseUrl = server.replaceAll("/+$", "") + HttpUrl.get(baseUrl).encodedPath();
        }
        WebService service = services.get(baseUrl);
        if (service == null) {
            // No converter is added, so only ResponseBody results and RequestBody parts work, and
            // those are all that WebService declares.
            service = new Retrofit.Builder().baseUrl(baseUrl).client(client).build().create(WebService.class);
            services.put(baseUrl, service);
        }
        return service;
    }
}
