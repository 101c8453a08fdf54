/*
 * Shared base for the app's screens. onCreate registers the activity with AppConst, removes the
 * title bar and then runs the four abstract setup hooks in order. Every click sent to this
 * activity as listener, including those wired by setHeader, arrives at onClick and is forwarded to
 * onClickEvent. It also offers a header helper, one lazily created fragment transaction that
 * callers fill and then commit, one managed progress dialog, screen-size queries and saving of
 * login results into PreferenceStore.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinero.auvilink.bean.LoginBean;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.prefs.PreferenceStore;

/**
 * Base for the screens. onCreate calls initLayout, initData, initViews and initListeners in that
 * order, so subclasses may rely on earlier steps.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected boolean initialized;
    /**
     * Never assigned in this class; beginFragmentTransaction dereferences it, so a subclass must
     * set it first.
     */
    protected FragmentManager fragmentManager;
    /**
     * The open transaction shared by addFragment and commitFragmentTransaction; null when none is
     * pending.
     */
    protected FragmentTransaction fragmentTransaction;
    protected String pendingTag;
    protected Resources resources;
    public int displayMode = 1;

    public String statusText;
    protected PreferenceStore userPrefs;
    private PreferenceStore prefs;
    /**
     * The one dialog managed by the showLoading methods and dismissProgressDialog.
     */
    private ProgressDialog progressDialog;
    public static final int DEFAULT_REQUEST_CODE = 10;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        AppConst.getInstance().addActivity(this);
        prefs = PreferenceStore.getInstance(this);
        // requestWindowFeature must be called before content is added, so this has to come before
        // setContentView in initLayout.
        setWindowNoTitle(true);
        initLayout();
        initData();
        initViews();
        initListeners();
    }

    public abstract void initLayout();

    protected void onPrepare() {

    }

    public abstract void initData();

    public abstract void initViews();

    public abstract void initListeners();

    /**
     * Each of the three parts has its own try block, so a layout lacking one header view still
     * gets the others set. Subclasses call setHeader(1, title, 0): the back arrow is shown and
     * wired to onClick, and the right image is hidden.
     */
    public void setHeader(int backVisible, String title, int rightImgId) {
        try {
            ImageView backImage = (ImageView) findViewById(R.id.common_header_left);
            if (backVisible != 0) {
                backImage.setVisibility(View.VISIBLE);
                backImage.setOnClickListener(this);
            } else {
                backImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        try {
            TextView titleText = (TextView) findViewById(R.id.tittle);
            titleText.setText(title);
        } catch (Exception e) {

        }

        try {
            ImageView rightImage = (ImageView) findViewById(R.id.common_header_right);
            if (rightImgId != 0) {
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setImageResource(rightImgId);
                rightImage.setOnClickListener(this);
            } else {
                rightImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Attaches a detached fragment or adds one not yet added; a fragment already added and
     * attached is left as is. Nothing is committed here, so callers follow up with
     * commitFragmentTransaction.
     */
    protected void addFragment(int container, Fragment fragment, String tag) {
        if (fragment == null) {
            return;
        }

        if (fragment.isDetached()) {
            beginFragmentTransaction();
            fragmentTransaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            beginFragmentTransaction();
            fragmentTransaction.add(container, fragment, tag);
        }
    }

    /**
     * Reuses the pending transaction if one exists, so several addFragment calls batch into a
     * single commit with a fade transition.
     */
    protected FragmentTransaction beginFragmentTransaction() {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        return fragmentTransaction;
    }




    /**
     * An empty transaction is not committed and stays pending for the next
     * beginFragmentTransaction; after a commit the field is cleared so that a new one is started.
     */
    protected void commitFragmentTransaction() {
        if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            fragmentTransaction = null;
        }
    }

    /**
     * Pixel width of the default display, measured on each call; getScreenHeight does the same for
     * the height.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public void setWindowNoTitle(boolean status) {
        if (status) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showToast(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public abstract void onClickEvent(View v);

    @Override
    public void onClick(View v) {
        // Both branches forward to onClickEvent, so every click, header back arrow included,
        // reaches the subclass.
        final int buttonId = v.getId();

        if (buttonId != R.id.common_header_left) {
            onClickEvent(v);
        } else {
            onClickEvent(v);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any dialog that is showing is dismissed and replaced, so this class keeps at most one
     * loading dialog on screen. BadTokenException, thrown when the window can no longer show
     * dialogs, is logged and ignored.
     */
    public void showLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {

            e.printStackTrace();
        }
    }

    public void showLoadingWithMessage(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {

            e.printStackTrace();
        }
    }

    /**
     * Unlike showLoadingWithMessage, this keeps an existing dialog and only changes its message,
     * so repeated calls update the same dialog.
     */
    public void showLoadingMessage(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);

        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {

            e.printStackTrace();
        }
    }

    /**
     * The returned dialog is not stored in progressDialog, so dismissProgressDialog does not close
     * it; the caller shows and dismisses it.
     */
    public ProgressDialog createProgressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * The reference is cleared only when the dialog is showing; a hidden dialog stays referenced
     * and is reused by showLoadingMessage.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void onPlayerError(MediaPlayer mp, int what, int extra) {

    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * The P2P server is stored as ip and port joined by a hyphen, e.g. ip "host" and port 7000
     * give "host-7000". The push server ip and port are stored separately and the push ip list is
     * cleared to null. The user id and password saved here are read back by screens such as
     * AddLiveActivity.
     */
    public void saveLoginInfo(LoginBean login, String userName, String password) {
        prefs.setType("phone");
        prefs.setUserId(login.getUser_id());
        prefs.setLoggedIn(true);
        prefs.setP2pIp(login.getP2pserver_ip() + "-" + login.getP2pserver_port());

        prefs.setPushIp(login.getPushserver_ip());
        prefs.setPushPort(login.getPush_port());
        prefs.setPushIps(null);
        prefs.setUserName(userName);
        prefs.setPassword(password);
        prefs.setLoginToken(login.getUser_token());
    }
}
