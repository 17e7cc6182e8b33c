/*
 * Fetches a URL outside the WebView and wraps the stream as a WebResourceResponse, for use when
 * WebView requests are intercepted. One path uses URLConnection and, for HTTPS, installs an
 * SSLSocketFactoryCompat built on the platform's default X509 trust manager. Another path fetches
 * https URLs through HttpTransportUtils. Each path returns null on failure, which in WebView
 * request interception lets the WebView load the resource itself.
 */
package com.example.lib_bridging_gift.utils.transport;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TransportCompat {

    public static WebResourceResponse compatWebViewInterceptRequestURL(WebView webView,String url){
        try {
            URL httpUrl = new URL(url);
            URLConnection connection = httpUrl.openConnection();
            // Must run before getInputStream opens the connection, because the socket factory is
            // used only when connecting.
            compatURLConnection(connection);
            // The MIME type is guessed from the stream's leading bytes and may be null, and the
            // encoding is read from a header named encoding.
            return new WebResourceResponse(
                    URLConnection.guessContentTypeFromStream(connection.getInputStream()),
                    connection.getHeaderField("encoding"),
                    connection.getInputStream()
            );
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static WebResourceResponse compatWebViewInterceptRequest(WebView webView,String url){
      return null;
    }

    public static WebResourceResponse compatWebViewInterceptRequestOkHttp(WebView webView,String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }
        // Only URLs starting with https are fetched, and anything else returns null. The response
        // is built with no MIME type or encoding.
        if(url.startsWith("https")){
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = HttpTransportUtils.execute(request);
                InputStream inputStream = response.body().byteStream();
                response.body().contentType().toString();
                response.header("encoding", "UTF-8");
                return new WebResourceResponse(null,
                        null,
                        inputStream
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void compatURLConnection(URLConnection connection){
        // Plain HTTP connections are left unchanged, and if building the factory fails the
        // connection keeps its default one.
        if(connection instanceof HttpsURLConnection){
            try {
                X509TrustManager tm = defaultTrustManager();
                SSLSocketFactoryCompat factory = new SSLSocketFactoryCompat(tm);
                ((HttpsURLConnection)connection).setSSLSocketFactory(factory);
            } catch (Exception e) {
            }
        }
    }

    public static void compatOkHttp(OkHttpClient.Builder builder){

    }

    private static X509TrustManager defaultTrustManager() throws Exception {
        // Initialising with a null KeyStore makes the factory use the system's default trusted
        // certificates, and the first X509 manager it offers is returned.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("no default X509TrustManager");
    }
}
