/*
 * Adds a device from a typed UID, name and password. validateAndAdd rejects empty fields and UIDs
 * shorter than 16 characters, then deletes and re-adds the CameraManager entry for the UID and
 * shows a loading message; a door bell (device type "1") is also started with startCamera2. A
 * receiver for "com.auvilink.add.finish" and "com.auvilink.updateState" is registered in initData
 * and unregistered in onDestroy, and sendAddRequest queues the HTTP add-device call with
 * addCallback.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequest;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceNormalActivity extends BaseActivity {

	EditText nameEdit;
	EditText uidEdit;
	EditText pswEdit;
	private String deviceUid;
	/**
	 * Emptied at the start of each add attempt.
	 */
	List<Integer> clientStates = new ArrayList<Integer>();
	private final static int REQUEST_NONE = 0;

	private boolean isConfiguring = false;
	PreferenceStore appSettings;

	/**
	 * Builds the request from the arguments plus the stored login type and device type; each call
	 * queues a separate task.
	 */
	private void sendAddRequest(String action, String deviceId, String deviceName,
			String deviceAdmin, String userId, String userPass) {
		HttpRequestAsyncTask requestAsyncTask = new HttpRequestAsyncTask(this);
		requestAsyncTask.execute(new HttpRequest[] { RequestFactory.getInstance().addDevice(this,
				action, appSettings.getType(), deviceId, deviceName, deviceAdmin,
				appSettings.getDeviceType(), userId, userPass) });
		requestAsyncTask.setCallback(addCallback);
	}

	private BroadcastReceiver resultReceiver = new AddDeviceNormalReceiver(this);

	private HttpRequestAsyncTask.ResponseCallback<BaseResponse> addCallback = new AddDeviceNormalCallback(
			this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_add_normal);
	}

	@Override
	public void initData() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.auvilink.add.finish");
		filter.addAction("com.auvilink.updateState");
		registerReceiver(resultReceiver, filter);
		// A UID passed as the deviceUid extra is prefilled into the UID field when it is
		// non-empty.
		deviceUid = getIntent().getStringExtra("deviceUid");
		appSettings = PreferenceStore.getInstance(this);
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.tv_device_info), 0);
		((Button) findViewById(R.id.btn_commit)).setOnClickListener(this);
		uidEdit = (EditText) findViewById(R.id.edit_device_uid);
		nameEdit = (EditText) findViewById(R.id.edit_device_name);
		pswEdit = (EditText) findViewById(R.id.edit_device_psw);
		if (!TextUtils.isEmpty(deviceUid)) {
			uidEdit.setText(deviceUid);
		}
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
		case R.id.common_header_left:
			this.finish();
			break;

		case R.id.btn_commit:
			validateAndAdd();
			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in the order UID, UID length, password, name, and only the first failure is
	 * shown.
	 */
	private void validateAndAdd() {
		String uid = uidEdit.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		String psw = pswEdit.getText().toString().trim();

		if (TextUtils.isEmpty(uid)) {
			ToastUtils.showToast(this,
					getResources().getString(R.string.hind_enter_uid));
			return;
		}
		// Only a minimum length is enforced: 15 characters are refused, while 16 or more pass.
		if (uid.length() < 16) {
			ToastUtils
					.showToast(this, getResources()
							.getString(R.string.device_uid_limit));
			return;
		}
		if (TextUtils.isEmpty(psw)) {
			ToastUtils.showToast(this,
					getResources().getString(R.string.enter_device_psw));
			return;
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast(this,
					getResources().getString(R.string.hint_enter_device_name));
			return;
		}
		clientStates.clear();
		CameraManager.deleteCamera(uid);
		CameraManager
				.addCamera(uid, name, psw, appSettings.getDeviceType(), false,
						"");
		// Only the door-bell type "1" gets the extra startCamera2 call; cameras are just added.
		if (appSettings.getDeviceType().equals("1")) {
			CameraManager.startCamera2(uid, "1");
		}
		showLoadingWithMessage(getResources().getString(R.string.add_ing));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(resultReceiver);
	}

	Handler uiHandler = new AddDeviceNormalHandler(this);
}
