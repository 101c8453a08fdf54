/*
 * Runs the splash screen. onCreate shows the welcome layout, logs the device UUID with its length,
 * loads the preference store, and starts PushIpResolveThread. It also posts WelcomeDelayTask to
 * run one second later. WelcomeHandler receives messages sent to this screen. resolveHostAddress
 * is a static helper that turns a host name into an address string, and goToLogin moves on to the
 * login screen.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.DeviceUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 开机页面
 */
public class WelcomeActivity extends Activity {
    private SharedPreferences.Editor prefsEditor;
    private PreferenceStore loginManager;
    PreferenceStore accountManager;

    private ImageView logoView;

    String host = "";

    /**
     * The handler is created with the activity, so it exists before onCreate starts the background
     * thread.
     */
    Handler handler = new WelcomeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Log.d("uuid",DeviceUtils.getUuid(this)+DeviceUtils.getUuid(this).length()+"");
        accountManager = PreferenceStore.getInstance(this);
        startInitThread();
        // A Handler made with no argument on the main thread posts to the main looper, so
        // WelcomeDelayTask runs on the UI thread after 1000 ms.
        Handler delay = new Handler();
        delay.postDelayed(new WelcomeDelayTask(this), 1000);

    }


    private void startInitThread() {
        PushIpResolveThread pushIpResolveThread = new PushIpResolveThread(this);
        pushIpResolveThread.start();
    }

    /**
     * Resolves the name with InetAddress.getByName and returns the address as text. It returns ""
     * when the name cannot be resolved. The lookup can block on the network, so callers should be
     * off the main thread.
     */
    public static String resolveHostAddress(String host) {
        String result = "";
        try {
            //用getByName()解析域名,成功则返回IP
            result = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            //如果解析不了会抛这个异常
            e.printStackTrace();
        }
        return result;
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing the splash screen means Back from the login screen does not return to it.
        finish();
    }

}
