/*
 * Lists the stored events of one device and supports an edit mode in which rows are checked and
 * deleted from the local database. The device id comes from a serialized DeviceInfo extra, or from
 * a plain "deviceId" extra when that is absent. Opening the screen deletes the device's stored
 * event count from the "eventNum" database, then requestDevice fetches device details through
 * deviceCallback. loadEvents reads from the "event" database and needs deviceBean to be set, since
 * it takes the device type from it. checkedPositions holds indexes into the current events list
 * and is passed to the adapter along with the events.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.prinero.auvilink.adapter.EventAdapter;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.EventBean;
import com.prinero.auvilink.bean.EventNumBean;
import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.bean.SingleHttpDeviceResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequest;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventListActivity extends BaseActivity {

	/**
	 * Set in initData, so it points to the most recently created instance.
	 */
	public static EventListActivity instance;

	static final int MSG_LOAD = 0;

	private DeviceInfo deviceInfo;

	private String deviceId;

	private String deviceType;

	private TextView headerRightText;

	private LinearLayout deleteLayout;

	private TextView checkedText;

	private TextView deleteText;

	private ListView eventListView;

	private DbUtils dbUtils;

	private EventAdapter eventAdapter;

	private List<EventBean> events;

	private PreferenceStore userManager;

	// 列表中选中的项
	private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();

	private boolean allChecked = false;

	/**
	 * Toggled by the header's right text; the delete bar and adapter follow it.
	 */
	boolean editMode = false;

	private HttpRequestAsyncTask.ResponseCallback<SingleHttpDeviceResponse> deviceCallback = new SingleDeviceCallback(
			this);

	HttpDeviceBean deviceBean;

	Handler handler = new EventListHandler(this);

	/** A new event of this device (OnlineService, once stored) reloads the list. */
	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts before deviceBean is set are ignored, because loadEvents reads the device
			// type from it.
			if (deviceBean != null && deviceId.equals(intent.getStringExtra("deviceId"))) {
				handler.sendEmptyMessage(MSG_LOAD);
			}
		}
	};
	
	@Override
	public void initLayout() {
		setContentView(R.layout.activity_check_event);
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra(
				"deviceInfo");
		// The serialized DeviceInfo takes priority over the plain string extra.
		if (deviceInfo != null) {
			deviceId = deviceInfo.getStrUUID();
		} else{
			deviceId = getIntent().getStringExtra("deviceId");
		}
	}

	@Override
	public void initData() {
		instance = this;
		userManager = PreferenceStore.getInstance(this);
		// clear the stored event count for this device
		try {
			// Deleting by deviceId removes every stored count row for this device; a failure is
			// printed and skipped so the screen still opens.
			DbUtils db = DbUtils.create(this, "eventNum");
			db.configAllowTransaction(true);
			db.configDebug(false);
			db.delete(EventNumBean.class, com.lidroid.xutils.db.sqlite.WhereBuilder.b("deviceId", "==", deviceId));
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}

		dbUtils = DbUtils.create(this, "event");
		registerReceiver(eventReceiver, new IntentFilter("com.auvilink.get.event"));
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.check_event),
				0);
		headerRightText = (TextView) findViewById(R.id.common_header_right);
		headerRightText.setOnClickListener(this);
		deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
		checkedText = (TextView) findViewById(R.id.tv_checked);
		checkedText.setOnClickListener(this);
		deleteText = (TextView) findViewById(R.id.tv_delete);
		deleteText.setOnClickListener(this);
		eventListView = (ListView) findViewById(R.id.list_check_event);
	}

	@Override
	public void initListeners() {
		// With no device id nothing is requested, so the list stays empty.
		if (!TextUtils.isEmpty(deviceId)) {
			requestDevice(deviceId);
		}
	}

	private void requestDevice(String deviceId) {
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
		task.execute(new HttpRequest[] { RequestFactory.getInstance().deviceInfo(this, deviceId,
				userManager.getUserId(), userManager.getPassword()) });
		task.setCallback(deviceCallback);
	}

	final void loadEvents() {
		try {
			// With an empty id, events keeps whatever value it had, initially null.
			if (!TextUtils.isEmpty(deviceId)) {
				events=dbUtils.findAll(com.lidroid.xutils.db.sqlite.Selector.from(EventBean.class).where("deviceId", "==", deviceId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Precondition: deviceBean must be non-null here whenever events is non-empty.
		if (events != null && events.size() > 0) {
			deviceType = deviceBean.getDeviceType();
			// Reverses the database order in place, e.g. rows e1, e2, e3 display as e3, e2, e1;
			// checked positions refer to this reversed order.
			Collections.reverse(events);
			// A new adapter is built on every load, replacing the old one.
			eventAdapter = new EventAdapter(this, events, deviceId,
					deviceType, checkedPositions);
			eventListView.setAdapter(eventAdapter);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.device_none_event), 1000)
					.show();
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.common_header_left:
			finish();
			break;
		case R.id.common_header_right:
			// The mode flips first; the header, delete bar and adapter follow only when an adapter
			// exists and at least one event is listed.
			if (editMode) {
				editMode = false;
			} else {
				editMode = true;
			}
			if (eventAdapter != null) {
				if (events.size() > 0) {
					if (editMode) {
						headerRightText.setText(getResources().getString(
								R.string.string_cancel)); /* 取消 */
						deleteLayout.setVisibility(View.VISIBLE);
						eventAdapter.setEditMode(editMode);
					} else {
						headerRightText.setText(getResources().getString(
								R.string.compile)); /* 编辑 */
						deleteLayout.setVisibility(View.GONE);
						eventAdapter.setEditMode(editMode);
					}
					eventAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.device_none_event), 1000).show();
				}
			}
			break;
		case R.id.tv_checked:
			// Select-all sets every index from 0 to size-1. Toggling back clears the whole list.
			allChecked = !allChecked;
			if (allChecked) {
				checkedPositions.clear();
				for (int i = 0; i < events.size(); ++i) {
					checkedPositions.add(i);
				}
				checkedText.setText(getResources().getString(
						R.string.dis_check_all));
			} else {
				checkedPositions.clear();
				checkedText.setText(getResources()
						.getString(R.string.check_all));
			}
			eventAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_delete:
			deleteSelected();
			break;
		default:
			break;
		}
	}

	public void addChecked(int position) {
		// A position already present is not added twice.
		if (!checkedPositions.contains(position)) {
			checkedPositions.add(position);
		}
	}

	public void removeChecked(int position) {
		if (checkedPositions.contains(position)) {
			for (int i = 0; i < checkedPositions.size(); i++) {
				// The stored Integer is unboxed to int for this comparison, so values are compared
				// rather than object identity.
				if (checkedPositions.get(i) == position) {
					checkedPositions.remove(i);
				}
			}
		}
	}

	private void deleteSelected() {
		showLoadingWithMessage("正在删除...");

		// Example: checked positions [2, 0] select this.events.get(2) and this.events.get(0);
		// their order does not matter for deleteAll.
		int[] selectedIds = new int[checkedPositions.size()];
		for (int i = 0; i < checkedPositions.size(); i++) {
			selectedIds[i] = checkedPositions.get(i);
		}

		// This local list shadows the field; the field is reached as this.events.
		List<EventBean> events = new ArrayList<EventBean>();
		for (int i = 0; i < selectedIds.length; i++) {
			events.add(this.events.get(selectedIds[i]));
		}
		try {
			dbUtils.deleteAll(events);
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		try {
			// Re-reads from the database so the list reflects what remains, then orders it with
			// EventTimeComparator rather than the reversal that loadEvents uses.
			this.events=dbUtils.findAll(com.lidroid.xutils.db.sqlite.Selector.from(EventBean.class).where("deviceId", "==", deviceId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(this.events, new EventTimeComparator(this));

		eventAdapter.setEvents(this.events);
		// Old positions would point at different rows of the reloaded list, so they are cleared
		// along with the select-all state.
		checkedPositions.clear();
		allChecked = false;
		headerRightText.setText(getResources().getString(R.string.compile)); /* 编辑 */
		checkedText.setText(getResources().getString(R.string.check_all));
		deleteLayout.setVisibility(View.GONE);
		// Flips editMode to match the header, which was just reset to the edit label.
		editMode = !editMode;
		eventAdapter.setEditMode(editMode);
		eventAdapter.notifyDataSetChanged();
		dismissProgressDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(eventReceiver);
	}
}
