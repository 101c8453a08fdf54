/*
 * Collects a username and a new password on the registration layout and checks them in a fixed
 * order. Once all checks pass, it shows a loading dialog and posts message 0 to
 * FindPasswordHandler after two seconds. This code sends no request itself; what follows depends
 * on that handler.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.PasswordUtils;
import com.prinero.auvilink.utils.ToastUtils;

public class FindPasswordActivity extends BaseActivity {

	private EditText usernameInput;

	private EditText passwordInput;

	private EditText repasswordInput;

	Handler handler = new FindPasswordHandler(this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.find_password),
				0);

		usernameInput = (EditText) findViewById(R.id.register_username);
		passwordInput = (EditText) findViewById(R.id.register_password);
		repasswordInput = (EditText) findViewById(R.id.register_repassword);

		Button commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.common_header_left:
			finish();
			break;
		case R.id.btn_commit:
			submitForm();
			break;
		default:
			break;
		}
	}

	private void submitForm() {
		// Inputs are trimmed, so surrounding spaces neither count toward length nor get past the
		// empty checks.
		String username = usernameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		String repassword = repasswordInput.getText().toString().trim();

		// Checks run in order and the first failure shows its toast and returns, so only one
		// message appears per tap.
		if (TextUtils.isEmpty(username)) {
			ToastUtils.showToast(this,
					getResources().getString(R.string.edit_username));
			return;
		}

		if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(this, getResources().getString(R.string.edit_userpsw));
			return;
		}

		// Length is counted after trimming: "abc1234" (7) fails, "abc12345" (8) passes and then
		// passes the letter and digit checks, and "abcdefgh" fails only the digit check.
		if (password.length() < 8) {
			ToastUtils.showToast(this,
					getResources().getString(R.string.user_password_limit));
			return;
		}

		if (!PasswordUtils.containsLetter(password)) {
			ToastUtils
					.showToast(this,
							getResources().getString(
									R.string.user_password_contains_letter));
			return;
		}

		if (!PasswordUtils.containsDigit(password)) {
			ToastUtils
					.showToast(this,
							getResources().getString(
									R.string.user_password_contains_number));
			return;
		}

		if (TextUtils.isEmpty(repassword)) {
			ToastUtils.showToast(this,
					getResources().getString(R.string.edit_userpsw_again));
			return;
		}

		showLoadingWithMessage(getResources().getString(R.string.registering));
		// The delay is in milliseconds, so the handler receives message 0 two seconds after a
		// valid submit.
		handler.sendEmptyMessageDelayed(0, 2000);
	}
}
