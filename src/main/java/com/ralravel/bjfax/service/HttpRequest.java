/*
 * Sends a JSON body to a web service endpoint by POST or PUT with OkHttp and returns the parsed
 * JSON reply. The URL comes from LibConfig for each function tag. Headers come from
 * getHttpRequestHeader: the login tag sends only the JSON content headers, and every other tag
 * also sends the key and token held in LibConfig. After a call, getHttpResultHeader copies the
 * login reply's key and token headers into LibConfig so that later calls carry them, which means
 * login has to succeed first. Each call runs synchronously on the caller's thread and returns null
 * on any failure.
 */
package com.ralravel.bjfax.service;

import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.service.define.LibDefine;
import com.ralravel.bjfax.tools.AppLog;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    /**
     * Measured in seconds. Each new client waits at most this long to connect and this long for
     * each read.
     */
    private static final int DEF_CONNECT_TIMEOUT = 5;
    private static final int DEF_READ_TIMEOUT = 5;

    private static final String DEF_ACCEPT = "Accept";
    private static final String DEF_CONTENT_TYPE = "Content-Type";

    private static final String DEF_KEY = "key";
    private static final String DEF_TOKEN = "token";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Headers getHttpRequestHeader(String strFuncTag) {
        Headers headers;
        // Headers.of takes alternating name and value strings, so each array must hold an even
        // count.
        switch (strFuncTag) {
            case LibDefine.DEF_WS_DO_LOGIN:
                // 指定需要的Header格式
                String[] strHeader = {DEF_CONTENT_TYPE, LibDefine.DEF_MIME_JSON, DEF_ACCEPT, LibDefine.DEF_MIME_JSON};
                headers = Headers.of(strHeader);
                break;
            default:
                // 指定需要的Header格式
                String[] strAuthHeader = {DEF_CONTENT_TYPE, LibDefine.DEF_MIME_JSON,
                        DEF_ACCEPT, LibDefine.DEF_MIME_JSON,
                        DEF_KEY, LibConfig.get().getUserKey(),
                        DEF_TOKEN, LibConfig.get().getUserToken()};
                headers = Headers.of(strAuthHeader);
                break;
        }

        return headers;
    }

    /**
     * Only the login tag stores anything. A missing or empty key or token header leaves the stored
     * value as it was.
     */
    private void getHttpResultHeader(String strFuncTag, Headers headers) {
        AppLog.d("[HttpRequest][getHttpResultHeader] 取得Result header");

        if (headers != null) {

            switch (strFuncTag) {
                case LibDefine.DEF_WS_DO_LOGIN:
                    String strKey = headers.get(DEF_KEY);
                    String strToken = headers.get(DEF_TOKEN);

                    if (strKey != null && strKey.length() > 0) {
                        // 儲存key
                        LibConfig.get().setUserKey(strKey);
                    }
                    if (strToken != null && strToken.length() > 0) {
                        // 儲存Token
                        LibConfig.get().setUserToken(strToken);
                    }
                    break;
            }
        }
    }

    private OkHttpClient getOkHttpClient() {
        // Builds a fresh client for every request, with only these two timeouts set.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(DEF_CONNECT_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(DEF_READ_TIMEOUT, TimeUnit.SECONDS);

        return client;
    }

    /**
     * Returns the body parsed as a JSONObject only for a 2xx reply whose body is a JSON object. A
     * thrown IOException such as a timeout, a non-2xx status, a read error or invalid JSON all
     * give null. For example, a 500 reply logs the status and returns null, yet its headers still
     * go through getHttpResultHeader.
     */
    public JSONObject post(String strFuncTag, JSONObject jsonBody) {
        String strJsonBody = jsonBody.toString();
        OkHttpClient client = getOkHttpClient();

        RequestBody body = RequestBody.create(JSON, strJsonBody);
        Request request = new Request.Builder()
                .url(LibConfig.get().getWebServiceSite(strFuncTag))
                .headers(getHttpRequestHeader(strFuncTag))
                .post(body)
                .build();
        // Stays null when execute throws; the later checks treat that as a failure.
        Response response = null;
        try {
            // execute call
            response = client.newCall(request).execute();
        } catch (IOException e) {
            // Time Out Exception
            e.printStackTrace();
        }

        String strResponseJson = null;
        JSONObject jsonObjectResponse = null;
        if (response != null && response.isSuccessful()) {
            try {
                // string() reads the entire body at once. JSONObject then requires a top-level
                // object, so a reply that is a JSON array throws JSONException and the result
                // stays null.
                strResponseJson = response.body().string();

                jsonObjectResponse = new JSONObject(strResponseJson);
            } catch (IOException e) {
                AppLog.d("[HttpRequest][post][IOException] JsonObject Request Error " + strResponseJson);
                e.printStackTrace();
            } catch (JSONException e) {
                AppLog.d("[HttpRequest][post][JSONException] JsonObject Request Error " + strResponseJson);
                e.printStackTrace();
            }

            AppLog.d("[HttpRequest][post] Request isSuccessful " + strResponseJson);
        } else {
            AppLog.d("[HttpRequest][post] IOException( Unexpected code " + response);
        }

        // Headers are handled for any status, so a login reply that is not 2xx but carries key or
        // token headers still updates LibConfig. Any exception in this block is logged and
        // swallowed.
        if (response != null) {
            try {
                // 取得header
                getHttpResultHeader(strFuncTag, response.headers());
                // A non-2xx body is never read; closing it frees the connection.
                response.body().close();
            } catch (Exception e) {
                AppLog.d("[HttpRequest][post]getHttpResultHeader crash");
            }
        }

        return jsonObjectResponse;
    }

    /**
     * Follows post step for step, and the same null rules apply. Only the HTTP method and the log
     * tags differ.
     */
    public JSONObject put(String strFuncTag, JSONObject jsonBody) {
        String strJsonBody = jsonBody.toString();
        OkHttpClient client = getOkHttpClient();

        RequestBody body = RequestBody.create(JSON, strJsonBody);
        Request request = new Request.Builder()
                .url(LibConfig.get().getWebServiceSite(strFuncTag))
                .headers(getHttpRequestHeader(strFuncTag))
                .put(body)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            // Time Out Exception
            e.printStackTrace();
        }

        String strResponseJson = null;
        JSONObject jsonObjectResponse = null;
        if (response != null && response.isSuccessful()) {
            try {
                strResponseJson = response.body().string();

                jsonObjectResponse = new JSONObject(strResponseJson);
            } catch (IOException e) {
                AppLog.d("[HttpRequest][put][IOException] JsonObject Request Error " + strResponseJson);
                e.printStackTrace();
            } catch (JSONException e) {
                AppLog.d("[HttpRequest][put][JSONException] JsonObject Request Error " + strResponseJson);
                e.printStackTrace();
            }

            AppLog.d("[HttpRequest][put] Request isSuccessful " + strResponseJson);
        } else {
            AppLog.d("[HttpRequest][put] IOException( Unexpected code " + response);
        }

        if (response != null) {
            try {
                // 取得header
                getHttpResultHeader(strFuncTag, response.headers());
                // A non-2xx body is never read; closing it frees the connection.
                response.body().close();
            } catch (Exception e) {
                AppLog.d("[HttpRequest][put]getHttpResultHeader crash");
            }
        }

        return jsonObjectResponse;
    }
}
