/*
 * sendResetCode checks the name, disables the send button and posts countdownRunnable one second
 * later before asking the server for a code; resetPassword checks every field and then sends the
 * name, code and new password. Both requests run in an HttpRequestAsyncTask, and their replies go
 * to sendCodeCallback and resetCallback. onDestroy removes any pending countdown post. The account
 * type that goes with the code request comes from getAuthType.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.RegisterResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask.ResponseCallback;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.PasswordUtils;
import com.prinero.auvilink.utils.ToastUtils;

/**
 * Sets a new password for a forgotten one: the server sends a verification code to the account's
 * phone or e-mail, and the code with the new password resets it. Uses the registration layout and
 * its input ids; the agreement row is hidden.
 */
public class RecoverPasswordActivity extends BaseActivity {

	EditText usernameInput;
	EditText passwordInput;
	private EditText repasswordInput;
	private EditText codeInput;
	Button sendCodeButton;
	int countdownSeconds = 60;
	PreferenceStore userManager;

	/**
	 * Created while the activity is being constructed on the main thread, so the countdown posts
	 * run on the UI thread.
	 */
	Handler countdownHandler = new Handler();
	Runnable countdownRunnable = new RecoverPasswordCountdownTask(this);

	private ResponseCallback<BaseResponse> sendCodeCallback = new RecoverPasswordCodeCallback(this);

	private ResponseCallback<RegisterResponse> resetCallback = new RecoverPasswordResetCallback(this);

	@Override
	public void initLayout() {
		// The registration layout is reused, so the ids below carry register_ prefixes.
		setContentView(R.layout.activity_register);
		userManager = PreferenceStore.getInstance(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.find_password), 0);
		usernameInput = (EditText) findViewById(R.id.register_username);
		passwordInput = (EditText) findViewById(R.id.register_password);
		repasswordInput = (EditText) findViewById(R.id.register_repassword);
		codeInput = (EditText) findViewById(R.id.register_code);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		// re_send is the button that asks the server for a code.
		sendCodeButton = (Button) findViewById(R.id.re_send);
		sendCodeButton.setOnClickListener(this);
		findViewById(R.id.ll_arguement).setVisibility(View.GONE);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_header_left:
			finish();
			break;
		case R.id.re_send:
			sendResetCode();
			break;
		case R.id.btn_commit:
			resetPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * The e-mail test runs first, so a name that passes both tests counts as e-mail; null means it
	 * passes neither, and both callers then show check_username.
	 */
	private String getAuthType(String username) {
		if (PasswordUtils.isEmail(username)) {
			return "email";
		} else if (PasswordUtils.isPhoneNumber(username)) {
			return "phone_no";
		}
		return null;
	}

	private void sendResetCode() {
		String username = usernameInput.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			ToastUtils.show(this, getResources().getString(R.string.edit_username));
			return;
		}
		String authType = getAuthType(username);
		if (authType == null) {
			ToastUtils.show(this, getResources().getString(R.string.check_username));
			return;
		}
		// The button is disabled before the request, so further taps cannot send more codes; the
		// countdown is posted before the request, so it runs even if the request fails.
		sendCodeButton.setEnabled(false);
		countdownHandler.postDelayed(countdownRunnable, 1000);
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
		// The code request carries only the account type and the name.
		task.execute(RequestFactory.getInstance().sendResetCode(this, authType, username));
		task.setCallback(sendCodeCallback);
	}

	/**
	 * The checks run in order and the first failure shows a toast: name empty or neither an e-mail
	 * address nor a phone number, password empty, shorter than 8, without a letter, without a digit,
	 * repeat empty or different, code empty.
	 */
	private void resetPassword() {
		String username = usernameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		String repassword = repasswordInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		// Computed before the checks but read only after the name and empty-password checks pass;
		// 0 means acceptable, and any other value is the string resource shown as the toast.
		int passwordError = PasswordUtils.newPasswordError(password, repassword);
		if (TextUtils.isEmpty(username)) {
			ToastUtils.show(this, getResources().getString(R.string.edit_username));
		} else if (getAuthType(username) == null) {
			ToastUtils.show(this, getResources().getString(R.string.check_username));
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.show(this, getResources().getString(R.string.edit_userpsw));
		} else if (passwordError != 0) {
			ToastUtils.show(this, getResources().getString(passwordError));
		} else if (TextUtils.isEmpty(code)) {
			ToastUtils.show(this, getResources().getString(R.string.hint_auth_code));
		} else {
			HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
			// Unlike the code request, the reset request carries no account type.
			task.execute(RequestFactory.getInstance().resetPassword(this, username, code, password));
			task.setCallback(resetCallback);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown post so that it does not run after the screen is destroyed.
		countdownHandler.removeCallbacks(countdownRunnable);
	}
}
