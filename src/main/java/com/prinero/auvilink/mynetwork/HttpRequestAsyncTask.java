package com.prinero.auvilink.mynetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an HttpRequest on a background thread and hands the parsed reply to the callback on the
 * main thread. The callback may be set after execute: it is read when the reply arrives. A network
 * or parse failure hands the callback null.
 */
public class HttpRequestAsyncTask<T> {

    /**
     * Implementers write either onResponse or onResult; the task calls onResponse, which passes on
     * to onResult unless it is overridden. The second argument is the request's address.
     */
    public interface ResponseCallback<T> {
        default void onResponse(T result, String url) {
            onResult(result, url);
        }

        default void onResult(T result, String url) {
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ResponseCallback<T> callback;

    public HttpRequestAsyncTask(Context context) {
        this.context = context;
    }

    public void setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    public void setResponseCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    public void execute(HttpRequest... requests) {
        final HttpRequest request = requests[0];
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = send(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ResponseCallback<T> cb = callback;
                        if (cb != null) {
                            cb.onResponse(result, request.url);
                        }
                    }
                });
            }
        }, "http-request").start();
    }

    @SuppressWarnings("unchecked")
    private T send(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            byte[] body = request.body().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return (T) request.parser.parseResponse(context, reply.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
