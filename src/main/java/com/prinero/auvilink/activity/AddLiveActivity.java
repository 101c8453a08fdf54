/*
 * Form that asks the server to start a live broadcast for the device id received in the launching
 * Intent. The commit button runs submitLive, which requires the agreement flag and a non-blank
 * name. It then sends the request, with the user id and password from PreferenceStore, through an
 * HttpRequestAsyncTask and shows a loading dialog. The response goes to AddLiveCallback, which is
 * built with this activity.
 */
package com.prinero.auvilink.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequest;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.ToastUtils;

public class AddLiveActivity extends BaseActivity {

	PreferenceStore prefs;
	private String deviceId;
	/**
	 * Starts false, so submitLive refuses to send until something sets it; the checkbox listener
	 * is built with this activity and can reach this field.
	 */
	boolean agreementChecked = false;
	private EditText nameEdit;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_add_live);
	}

	@Override
	public void initData() {
		prefs = PreferenceStore.getInstance(this);
		deviceId = getIntent().getStringExtra("deviceId");

	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.event_add_live), 0);
		((CheckBox) findViewById(R.id.arguement_checkbox)).setOnCheckedChangeListener(new AddLiveCheckedListener(this));
		((Button) findViewById(R.id.commit)).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.live_name_edit);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {

		case R.id.commit:
			submitLive();
			break;
		case R.id.common_header_left:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast. The name is
	 * trimmed first, so input made only of spaces counts as empty.
	 */
	private void submitLive() {
		if (!agreementChecked) {
			ToastUtils.show(this, getResources().getString(R.string.read_live_arguement));
		} else {
			String name = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtils.show(this, getResources().getString(R.string.toast_add_live_name));
			} else {
				requestAddLive(name, deviceId, prefs.getUserId(), prefs.getPassword());
				showLoadingWithMessage(getResources().getString(R.string.loading));
			}
		}

	}

	/**
	 * The task runs off the UI thread; its result goes to the callback field below, which is set
	 * on the task right after execute.
	 */
	private void requestAddLive(String name, String deviceId, String userId, String password) {
		HttpRequestAsyncTask addLiveTask = new HttpRequestAsyncTask(this);
		addLiveTask
				.execute(new HttpRequest[] { RequestFactory.getInstance().startLiveBroadcast(AddLiveActivity.this, name, deviceId, userId, password) });
		addLiveTask.setCallback(callback);
	}

	private HttpRequestAsyncTask.ResponseCallback<BaseResponse> callback = new AddLiveCallback(this);

}
