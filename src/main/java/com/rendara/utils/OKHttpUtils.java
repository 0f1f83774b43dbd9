/*
 * Wraps one shared static OkHttpClient behind a lazily created singleton and offers blocking GET
 * and POST helpers that return body text, an HttpResult, a raw ResponseBody or a whole Response.
 * initNetTools must run first, because every helper calls okHttpClient directly and that field
 * stays null until then and again after release. Calls run synchronously on the caller's thread.
 * Failures are caught inside the helpers and reported as a null return or, in getJsonUrlStrNew, as
 * an error message.
 */
package com.rendara.utils;

import android.content.Context;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.rendara.data.HttpResult;

import app.net.tls.HostnameMatcher;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OKHttpUtils
{
    /**
     * Log tag used by this class's debug output.
     */
    private static final String TAG = "OKHttpUtils";
    /**
     * DNS resolver handed to the client; initNetTools replaces it and release clears it.
     */
    private MHttpDns mHttpDns;
    /**
     * Static client shared by all callers; null until initNetTools builds it and again after
     * release.
     */
    private static OkHttpClient okHttpClient;
    private static OKHttpUtils okHttpUtils;
    public static OKHttpUtils getIns()
    {
        // The second null check inside the lock stops two threads that both passed this one from
        // each creating an instance.
        if(okHttpUtils == null)
        {
            synchronized (OKHttpUtils.class)
            {
                if(okHttpUtils == null)
                {
                    okHttpUtils = new OKHttpUtils();
                }
            }
        }
        return okHttpUtils;
    }

    /**
     * Json数据
     */
    public String getJsonUrlStr(String url,String jsonStr)
    {
        // Any status code yields its body text, so a 500 error page comes back like a 200 body;
        // only an exception, such as a null client before init, yields null.
        Log.d(TAG,"getJsonUrlStr "+url);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonStr);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        ResponseBody responseBody = null;
        try
        {
            Response response = okHttpClient.newCall(request).execute();
            printHeaders(response);
            MLog.d(TAG,String.format("url=%s code=%d",url,response.code()));
            responseBody = response.body();
            return responseBody.string();
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally
        {
            // string() has already read the body; closing here also covers the failure paths, and
            // close errors are ignored.
            if(responseBody!=null)
            {
                try {
                    responseBody.close();
                }catch (Exception e){}
            }
        }
        return null;
    }
    public HttpResult getJsonUrlStrNew(String url,String jsonStr)
    {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonStr);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        ResponseBody responseBody = null;
        HttpResult httpResult = new HttpResult();
        try
        {
            Response response = okHttpClient.newCall(request).execute();
            // The code is stored before the body is read, so a failure while reading keeps the
            // status code alongside errMsg.
            httpResult.setCode(response.code());
            printHeaders(response);
            Log.d(TAG,String.format("url=%s code=%d",url,httpResult.getCode()));
            responseBody = response.body();
            httpResult.setResult(responseBody.string());
        }catch (Exception e)
        {
            e.printStackTrace();
            httpResult.setErrMsg(e.getMessage());
            MLog.e(TAG,"getJsonUrlStrNew "+e.getMessage());
        }finally
        {
            if(responseBody!=null)
            {
                try {
                    responseBody.close();
                }catch (Exception e){}
            }
            // Returning from finally hands back httpResult on every path, filled with either the
            // result or the error message.
            return httpResult;
        }
    }

    public String getUrlStr(String url)
    {
        // Plain GET with no headers that relies on getUrlResponse; the body is closed in finally
        // once it has been read.
        Log.d(TAG,"getUrlStr url="+url);
        Response response = getUrlResponse(url);
        ResponseBody responseBody = null;
        try
        {
            responseBody = response.body();
            Log.d(TAG,String.format("url=%s code=%d",url,response.code()));
            // getUrlResponse returns null on failure, and the exception that follows here becomes a
            // null result.
            return responseBody.string();
        }catch (Exception e)
        {
            return null;
        }finally
        {
            if(responseBody!=null)
                responseBody.close();
        }
    }
    /**
     * The body is returned unread and unclosed, so the caller must consume and close it to free
     * the connection; any exception yields null.
     */
    public ResponseBody getResponseBody(String url, final Map<String,String> headers) {
        ResponseBody responseBody = null;
        Request.Builder builder = new Request.Builder();
        // A null map counts as zero headers, so no header is added.
        int headerLen = null == headers ? 0 : headers.size();
        if (headerLen > 0) {
            for (String keyTmp : headers.keySet()) {
                builder.addHeader(keyTmp, headers.get(keyTmp));
            }
        }
        try
        {
            Request request = builder.url(url).build();
            Response response = okHttpClient.newCall(request).execute();
            printHeaders(response);
            responseBody = response.body();
            return responseBody;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    public ResponseBody getUrlBody(String url)
    {
        // A failed request gives a null response, which printHeaders accepts because its body is
        // empty, and the method then returns null.
        Response response = getUrlResponse(url);
        printHeaders(response);
        return null == response ? null : response.body();
    }

    public Response getUrlResponse(String url)
    {
        // The caller owns the returned Response and must close it; any exception, including a null
        // client, collapses to null and its details are lost.
        Request request = new Request.Builder().url(url).build();
        try
        {
            return okHttpClient.newCall(request).execute();
        }catch (Exception e)
        {
            return null;
        }
    }
    public void initNetTools(Context ctx)
    {
        // The previous resolver is released before a new one is created, so repeated init calls
        // don't keep old resolvers alive.
        if(mHttpDns != null)
        {
            mHttpDns.release();
        }

        mHttpDns = new MHttpDns(ctx);

        // platform default trust store
        TrustManager[] trustManagers = null;
        SSLSocketFactory sslSocketFactory = null;
        try
        {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initialises the factory with the platform's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            // If any step above throws, sslSocketFactory stays null.
            sslSocketFactory = sslContext.getSocketFactory();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Every phase times out after 30 seconds, and with retries off a failed connection is
        // reported to the caller instead of being tried again.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .dns(mHttpDns)
                .hostnameVerifier(HostnameMatcher.INSTANCE)
                .retryOnConnectionFailure(false);
        // Without a factory the builder keeps OkHttp's default TLS setup; with one, the first
        // trust manager is cast to X509TrustManager, as the builder needs.
        if (sslSocketFactory != null)
        {
            builder.sslSocketFactory(sslSocketFactory, ((X509TrustManager) trustManagers[0]));
        }
        // The new client replaces the static one for all callers, including ones that fetched it
        // through getClient earlier.
        okHttpClient = builder.build();
    }
    /**
     * Private so that instances come only from getIns.
     */
    private OKHttpUtils()
    {

    }
    public OkHttpClient getClient()
    {
        return okHttpClient;
    }

    /**
     * Called after responses in most helpers; the body is empty, and it can receive null from
     * getUrlBody.
     */
    public void printHeaders(Response response){

    }
    public void release()
    {
        // Only the resolver and client are cleared, while the singleton instance survives; helpers
        // fail until initNetTools runs again.
        if(mHttpDns != null)
        {
            mHttpDns.release();
            mHttpDns = null;
        }
        okHttpClient = null;
    }

    public String getUrlStr(String url, Map<String, String> headers)
    {
        Log.d(TAG,"getUrlStr "+url);
        Request.Builder builder = new Request.Builder();
        // A null map counts as zero headers, so no header is added.
        int headerLen = null == headers ? 0 : headers.size();
        if(headerLen > 0)
        {
            for(String keyTmp : headers.keySet())
            {
                builder.addHeader(keyTmp,headers.get(keyTmp));
            }
        }
        Request request = builder.url(url).build();
        ResponseBody responseBody = null;
        try
        {
            Response response = okHttpClient.newCall(request).execute();
            printHeaders(response);
            responseBody = response.body();
            // Body text is returned for any status code, and any exception yields null.
            return responseBody.string();
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(responseBody!=null)
            {
                try {
                    responseBody.close();
                }catch (Exception e){}
            }
        }
        return null;
    }

    public String getJsonUrlStr(String url, ArrayMap<String, String> headers, ArrayMap<String, String> bodys) {
        Request.Builder builder = new Request.Builder();
        int headerLen = null == headers ? 0 : headers.size();
        if (headerLen > 0) {
            for (String keyTmp : headers.keySet()) {
                builder.addHeader(keyTmp, headers.get(keyTmp));
            }
        }
        // A null or empty bodys map leaves the request as a GET; otherwise the pairs become a
        // form-encoded POST, for example {a=1,b=2} is sent as a=1&b=2.
        int bodyLen = null == bodys ? 0 : bodys.size();
        if (bodyLen > 0) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (String keyTmp : bodys.keySet()) {
                bodyBuilder.add(keyTmp, bodys.get(keyTmp));
            }
            builder = builder.post(bodyBuilder.build());
        }
        Request request = builder.url(url).build();
        ResponseBody responseBody = null;
        try {
            Response response = okHttpClient.newCall(request).execute();
            // Like the other string helpers, the body text is returned whatever the status code,
            // and the body is closed in finally.
            MLog.d(TAG,String.format("url=%s code=%d",url,response.code()));
            responseBody = response.body();
            return responseBody.string();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
}
