/*
 * Reads the old, new and repeated password, checks them locally and, only when every check passes,
 * sends the stored user id and token with both passwords through an HttpRequestAsyncTask whose
 * reply goes to modifyCallback. The old password is compared with the one kept in PreferenceStore,
 * so a wrong old password is refused before any request is made. userManager is set in initLayout
 * and must exist before a click reaches submitPassword.
 */
package com.prinero.auvilink.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask.ResponseCallback;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.PasswordUtils;
import com.prinero.auvilink.utils.ToastUtils;

/**
 * Changes the logged-in account's password on the server. The stored password changes only once
 * the server accepts the new one (ModifyPasswordResponseCallback).
 */
public class ModifyPasswordActivity extends BaseActivity {

	private EditText oldPasswordInput;
	EditText passwordInput;
	private EditText repasswordInput;
	/**
	 * Set in initLayout; supplies the stored password for the local check and the user id and
	 * token for the request.
	 */
	PreferenceStore userManager;

	private ResponseCallback<BaseResponse> modifyCallback = new ModifyPasswordResponseCallback(this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_modify_password);
		userManager = PreferenceStore.getInstance(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.modify_password_title), 0);
		oldPasswordInput = (EditText) findViewById(R.id.modify_old_password);
		passwordInput = (EditText) findViewById(R.id.modify_new_password);
		repasswordInput = (EditText) findViewById(R.id.modify_repassword);
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// A click on the header's left view closes the screen without sending anything.
		case R.id.common_header_left:
			finish();
			break;
		case R.id.btn_commit:
			submitPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and the first failure shows a toast: old password empty or not the
	 * stored one, new password empty, shorter than 8, without a letter, without a digit, repeat
	 * empty or different.
	 */
	private void submitPassword() {
		String oldPassword = oldPasswordInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		String repassword = repasswordInput.getText().toString().trim();
		// Computed before the checks but read only after the old-password and empty-password
		// checks pass; 0 means the new password is acceptable, and any other value is a string
		// resource id shown as the toast.
		int passwordError = PasswordUtils.newPasswordError(password, repassword);
		if (TextUtils.isEmpty(oldPassword)) {
			ToastUtils.show(this, getResources().getString(R.string.hint_old_psw));
		} else if (!oldPassword.equals(userManager.getPassword())) {
			ToastUtils.show(this, getResources().getString(R.string.old_password_unmatch));
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.show(this, getResources().getString(R.string.edit_new_userpsw));
		} else if (passwordError != 0) {
			ToastUtils.show(this, getResources().getString(passwordError));
		} else {
			HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
			// The stored user id and token identify the account; the old password goes along with
			// the new one.
			task.execute(RequestFactory.getInstance().changePassword(this, userManager.getUserId(),
					userManager.getToken(), oldPassword, password));
			task.setCallback(modifyCallback);
		}
	}
}
