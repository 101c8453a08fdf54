package com.prinero.auvilink.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prinero.auvilink.bean.LoginResponse;
import com.prinero.auvilink.bean.VerResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask.ResponseCallback;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.AppUtils;
import com.prinero.auvilink.utils.PasswordUtils;
import com.prinero.auvilink.utils.ToastUtils;

/**
 * Login screen. Logs in with an e-mail address or phone number, links to registration and to
 * password recovery, and lets a visitor go on to the device list without an account. The
 * "remember" choice is kept as the auto-login setting that the start screen reads.
 */
public class LoginActivity extends BaseActivity {

	EditText usernameEdit;
	EditText passwordEdit;
	PreferenceStore userManager;
	String updateUrl = "";

	Handler uiHandler = new LoginHandler(this);

	private ResponseCallback<LoginResponse> loginCallback = new LoginResponseCallback(this);

	private ResponseCallback<VerResponse> versionCallback = new LoginVersionCallback(this);

	private BroadcastReceiver loginReceiver = new LoginSuccessReceiver(this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_login);
		userManager = PreferenceStore.getInstance(this);
		// After a registration logs in by itself, the device list is open and this screen closes.
		registerReceiver(loginReceiver, new IntentFilter("com.auvilink.login.success"));
	}

	@Override
	public void initData() {
		checkVersion();
	}

	@Override
	public void initViews() {
		setHeader(0, getResources().getString(R.string.login_title), 0);
		usernameEdit = (EditText) findViewById(R.id.login_username);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		usernameEdit.setText(userManager.getUserName());
		// The password is filled in again only when the user chose to be remembered.
		if (userManager.isAutoLogin()) {
			passwordEdit.setText(userManager.getPassword());
		}
		CheckBox remember = (CheckBox) findViewById(R.id.login_remember);
		remember.setChecked(userManager.isAutoLogin());
		remember.setOnCheckedChangeListener(new LoginRememberCheckListener(this));
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget_password).setOnClickListener(this);
		findViewById(R.id.login_visitor).setOnClickListener(this);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_forget_password:
			startActivity(new Intent(this, RecoverPasswordActivity.class));
			break;
		case R.id.login_visitor:
			// A visitor uses the device list without an account: LoginHandler message 0.
			userManager.setLoggedIn(false);
			showLoading();
			uiHandler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and the first failure shows a toast: name empty, name neither an
	 * e-mail address nor a phone number, password empty. The reply goes to LoginResponseCallback.
	 */
	private void login() {
		String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			ToastUtils.show(this, getResources().getString(R.string.edit_username));
			return;
		}
		String authType;
		if (PasswordUtils.isEmail(username)) {
			authType = "email";
		} else if (PasswordUtils.isPhoneNumber(username)) {
			authType = "phone_no";
		} else {
			ToastUtils.show(this, getResources().getString(R.string.check_username));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtils.show(this, getResources().getString(R.string.edit_userpsw));
			return;
		}
		showLoading();
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
		task.execute(RequestFactory.getInstance().login(this, "phone", username, password, authType));
		task.setCallback(loginCallback);
	}

	private void checkVersion() {
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
		task.execute(RequestFactory.getInstance().checkVersion(this, getApplicationContext().getPackageName(),
				AppUtils.getVersionCode(this) + ""));
		task.setCallback(versionCallback);
	}

	void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.UMUpdateTitle));
		builder.setTitle(getResources().getString(R.string.unbind_device_tips));
		builder.setPositiveButton(getResources().getString(R.string.confirm), new LoginUpdateDialogListener(this));
		builder.setNegativeButton(getResources().getString(R.string.cancel), new LoginDismissListener(this));
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}
}
