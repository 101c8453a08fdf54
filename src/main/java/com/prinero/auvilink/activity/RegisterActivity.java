/*
 * Registers an account from a username that must be an email address or a phone number, a password
 * typed twice and a verification code. The resend button checks the username, asks the server to
 * send a code by email or SMS and schedules the countdown task. The commit button runs a chain of
 * local checks and then posts the registration request. Each server reply goes to its own callback
 * object built with this activity, and loginAfterRegister posts a login whose reply goes to
 * loginCallback. The broadcast receiver registered in initLayout is unregistered in onDestroy, so
 * the two calls must stay paired.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.LoginResponse;
import com.prinero.auvilink.bean.RegisterResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask.ResponseCallback;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.PasswordUtils;
import com.prinero.auvilink.utils.ToastUtils;

public class RegisterActivity extends BaseActivity {

	EditText usernameInput;
	EditText passwordInput;
	private EditText repasswordInput;
	private EditText codeInput;
	String accountType;

	/**
	 * Starts false, so submitRegistration refuses to register until something sets it to true.
	 */
	boolean agreementChecked = false;

	PreferenceStore userManager;
	Button resendButton;
	int countdownSeconds = 60;

	Handler countdownHandler = new Handler();
	/**
	 * Posted one second after a code request is sent; this class only schedules its first run.
	 */
	Runnable countdownRunnable = new RegisterCountdownTask(this);
	private ResponseCallback<BaseResponse> sendCodeCallback = new RegisterCodeCallback(this);

	private ResponseCallback<RegisterResponse> registerCallback = new RegisterResponseCallback(this);

	private ResponseCallback<LoginResponse> loginCallback = new RegisterLoginCallback(this);

	Handler uiHandler = new RegisterHandler(this);

	private BroadcastReceiver loginReceiver = new LoginSuccessReceiver(this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_register);
		// Must be set here before submitRegistration runs, because that method reads
		// getCodePhoneNum from it.
		userManager = PreferenceStore.getInstance(this);

		// The receiver stays registered for the activity's whole life; unregisterReceiver in
		// onDestroy throws IllegalArgumentException if this line was never reached.
		registerReceiver(loginReceiver, new IntentFilter("com.auvilink.login.success"));
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.register), 0);
		usernameInput = (EditText) findViewById(R.id.register_username);
		passwordInput = (EditText) findViewById(R.id.register_password);
		repasswordInput = (EditText) findViewById(R.id.register_repassword);
		codeInput = (EditText) findViewById(R.id.register_code);
		Button commitButton = (Button) findViewById(R.id.btn_commit);
		// This activity is the listener for the commit button, the resend button and the agreement
		// row, and onClickEvent tells them apart by view id.
		commitButton.setOnClickListener(this);
		resendButton = (Button) findViewById(R.id.re_send);
		resendButton.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_arguement)).setOnClickListener(this);
		((CheckBox) findViewById(R.id.arguement_checkbox))
				.setOnCheckedChangeListener(new RegisterAgreeCheckListener(this));
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// The header's left button closes the screen.
		case R.id.common_header_left:
			finish();
			break;
		case R.id.ll_arguement:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.re_send:
			sendVerificationCode();
			break;
		case R.id.btn_commit:
			submitRegistration();
			break;
		default:
			break;
		}
	}

	/**
	 * Email is tested before phone, so a username that passes both checks is sent as an email
	 * request; one that passes neither gets a toast and no request is made.
	 */
	private void sendVerificationCode() {
		final String username = usernameInput.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			ToastUtils.show(this, getResources().getString(R.string.edit_username));
		} else {
			// The two values travel as a pair: email gives "email" and "send_email", a phone
			// number gives "phone_no" and "send_sms".
			String authType = "";
			String registerType = "";
			if (PasswordUtils.isEmail(username)) {
				authType = "email";
				registerType = "send_email";
			} else if (PasswordUtils.isPhoneNumber(username)) {
				authType = "phone_no";
				registerType = "send_sms";
			} else {
				Toast.makeText(this, getResources().getString(R.string.check_username), 2000).show();
				return;
			}
			// Disabled before the request so that further taps cannot start a second request or
			// countdown; the countdown starts whether or not the request later succeeds.
			resendButton.setEnabled(false);
			countdownHandler.postDelayed(countdownRunnable, 1000);
			HttpRequestAsyncTask task = new HttpRequestAsyncTask(RegisterActivity.this);
			task.execute(RequestFactory.getInstance().submitVeriCode(this, registerType, "phone", authType, username));
			task.setResponseCallback(sendCodeCallback);

		}
	}

	/**
	 * Checks run in a fixed order and the first failure shows one toast and stops. For example
	 * "abcdefgh" passes the length and letter checks but fails the number check, while "abc12345"
	 * passes all three password rules.
	 */
	private void submitRegistration() {
		final String username = usernameInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();
		final String repassword = repasswordInput.getText().toString().trim();
		final String code = codeInput.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			ToastUtils.show(this, getResources().getString(R.string.edit_username));
		} else {
			// Kept in a field rather than a local, so the value stays set after this method
			// returns.
			accountType = "";
			if (PasswordUtils.isEmail(username)) {
				accountType = "email";
			} else if (PasswordUtils.isPhoneNumber(username)) {
				accountType = "phone_no";
			} else {
				Toast.makeText(this, getResources().getString(R.string.check_username), 2000).show();
				return;
			}
			if (TextUtils.isEmpty(password)) {
				ToastUtils.show(this, getResources().getString(R.string.edit_userpsw));
			} else if (password.length() < 8) {

				ToastUtils.show(this, getResources().getString(R.string.user_password_limit));

			} else if (!PasswordUtils.containsLetter(password)) {

				ToastUtils.show(this, getResources().getString(R.string.user_password_contains_letter));

			} else if (!PasswordUtils.containsNumber(password)) {

				ToastUtils.show(this, getResources().getString(R.string.user_password_contains_number));

			} else if (TextUtils.isEmpty(repassword)) {
				ToastUtils.show(this, getResources().getString(R.string.edit_userpsw_again));
			} else if (!password.equals(repassword)) {
				ToastUtils.show(this, getResources().getString(R.string.password_different));
			} else if (TextUtils.isEmpty(code)) {
				ToastUtils.show(this, getResources().getString(R.string.hint_auth_code));
			} else if (!username.equals(userManager.getCodePhoneNum())) {
				ToastUtils.show(this, getResources().getString(R.string.error_code));
			} else if (!agreementChecked) {
				ToastUtils.show(this, getResources().getString(R.string.check_arguement));
			} else {
				// The login type is always "phone", even for an email account; accountType carries
				// the email or phone distinction.
				String loginType = "phone";
				registerAccount(loginType, username, password, accountType, code);
			}
		}

	}

	private void registerAccount(String loginType, String username, String password, String authType, String code) {
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(RegisterActivity.this);
		task.execute(RequestFactory.getInstance().register(this, loginType, username, password, authType, code));
		task.setResponseCallback(registerCallback);
	}

	/**
	 * Uses the fixed login type "phone" with the given authType, and sends the result to
	 * loginCallback.
	 */
	void loginAfterRegister(String username, String password, String authType) {
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(RegisterActivity.this);
		task.execute(RequestFactory.getInstance().login(this, "phone", username, password, authType));
		task.setResponseCallback(loginCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and pairs with the registerReceiver call in initLayout.
		unregisterReceiver(loginReceiver);
	}
}
