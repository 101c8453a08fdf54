/*
 * Shows the live-broadcast devices in a swipe-to-refresh grid and keeps each tile's online state
 * and thumbnail current. requestDeviceList fetches the list with the stored user id and password,
 * both on setup and on every pull. showDeviceList pushes a received list into the adapter. Device
 * state changes enter through updateDeviceState and are recorded in stateMap, which is also
 * published to the DeviceState singleton, while loadCachedImages feeds thumbnail URLs from the
 * "lastimg" database. The receiver and EventBus registrations made in initData are undone in
 * onDestroy, so the two must stay paired.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.DbUtils;
import com.prinero.auvilink.adapter.LiveDeviceListAdapter;
import com.prinero.auvilink.bean.DeviceState;
import com.prinero.auvilink.bean.HttpDeviceImageBean;
import com.prinero.auvilink.bean.LiveDeviceBean;
import com.prinero.auvilink.bean.LiveDeviceResponse;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequest;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.BitmapSaver;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceLiveListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	static final int MSG_REFRESH = 1;

	private PreferenceStore userManager;

	private DbUtils dbUtils;

	private LiveDeviceListAdapter adapter;

	SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Latest state per device UUID; a repeated UUID overwrites its earlier value, so the map holds
	 * one entry per device.
	 */
	private Map<String, Integer> stateMap = new HashMap<String, Integer>();

	/**
	 * Device id to cached image URL, filled by loadCachedImages and never cleared, so entries from
	 * earlier loads remain.
	 */
	private Map<String, String> imageUrlMap = new HashMap<String, String>();

	private AdapterView.OnItemClickListener itemClickListener = new LiveDeviceItemClickListener(
			this);

	private HttpRequestAsyncTask.ResponseCallback<LiveDeviceResponse> requestCallback = new LiveDeviceListCallback(
			this);

	private BroadcastReceiver stateReceiver = new LiveDeviceReceiver(this);

	private Handler handler = new LiveDeviceListHandler(this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_live_list);
	}

	@Override
	public void initData() {
		userManager = PreferenceStore.getInstance(this);
		IntentFilter filter = new IntentFilter();
		// One receiver handles both state updates and logout.
		filter.addAction("com.auvilink.updateState");
		filter.addAction("com.auvilink.loginout");
		registerReceiver(stateReceiver, filter);

		// Same database name that loadCachedImages reads HttpDeviceImageBean rows from.
		dbUtils = DbUtils.create(DeviceLiveListActivity.this, "lastimg");

		EventBus.getDefault().register(this);
	}

	@Override
	public void initViews() {
		setHeader(0, getResources().getString(R.string.live), 0);
		GridView videoView = (GridView) findViewById(R.id.grid_live_list);
		adapter = new LiveDeviceListAdapter(this);
		videoView.setAdapter(adapter);
		videoView.setOnItemClickListener(itemClickListener);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);

		swipeRefreshLayout.setOnRefreshListener(this);

		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	@Override
	public void initListeners() {
		requestDeviceList();
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.common_header_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes each time the activity returns to the foreground, not only on first start.
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	private void requestDeviceList() {
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
		task.execute(new HttpRequest[] { RequestFactory.getInstance().liveBroadcastList(this,
				userManager.getUserId(), userManager.getPassword()) });
		task.setCallback(requestCallback);
	}

	void showDeviceList(List<LiveDeviceBean> deviceInfos) {
		Log.d("savebmp", "initData()");
		adapter.setDeviceList(deviceInfos);
		adapter.setHideOnlineNums(true);
		adapter.setShowThumbnails(true);
		adapter.notifyDataSetChanged();

		// Queues a refresh message after the adapter has the new list; the handler object decides
		// what the refresh does.
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * nState 0 passes clientType through. nState 1 and 2 store the state with clientType reset to 0.
	 * Any other value is ignored.
	 */
	public void updateDeviceState(String deviceUUID, int nState, int clientType) {
		switch (nState) {
		case 0:
			applyDeviceState(deviceUUID, 0, clientType);
			break;

		case 1:
			applyDeviceState(deviceUUID, 1, 0);
			break;

		case 2:
			applyDeviceState(deviceUUID, 2, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns 0 in every case. The null check drops updates that arrive before initViews has
	 * created the adapter, and such updates are not stored in stateMap either. Example: states
	 * ("A", 1) then ("A", 2) leave stateMap with size 1 and A mapped to 2.
	 */
	private int applyDeviceState(String deviceUUID, int nState, int clientType) {

		if (adapter != null) {
			stateMap.put(deviceUUID, nState);
			Log.d("xm", "stateMap.size()" + stateMap.size());
			DeviceState.getInstance().setResult(stateMap);
			adapter.updateDeviceStatus(deviceUUID, nState, clientType);
			adapter.setHideOnlineNums(true);
			// State updates turn thumbnails off, while showDeviceList and loadCachedImages turn
			// them on.
			adapter.setShowThumbnails(false);
			adapter.notifyDataSetChanged();
		}

		return 0;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(stateReceiver);
		EventBus.getDefault().unregister(this);
	}

	final void loadCachedImages() {

		// The count is only used in the log line below.
		int nCameraCount = CameraManager.getCameraCount();
		try {// 加载缓存的图片
			List<HttpDeviceImageBean> deviceImageBeans = dbUtils
					.findAll(HttpDeviceImageBean.class);

			// With no cached rows the adapter and imageUrlMap are left unchanged.
			if (deviceImageBeans == null || deviceImageBeans.size() == 0) {
				return;
			}
			BitmapSaver Bmpsaver = new BitmapSaver();
			// If two rows share a device id, the later row's URL wins.
			for (int i = 0; i < deviceImageBeans.size(); i++) {
				imageUrlMap.put(deviceImageBeans.get(i).getDeviceId(),
						deviceImageBeans.get(i).getImageUrl());
			}

			Log.d("savebmp", "nCameraCount" + nCameraCount
					+ "deviceImageBeans" + deviceImageBeans.size());
			adapter.setThumbnailPaths(imageUrlMap);
			adapter.setHideOnlineNums(false);
			adapter.setShowThumbnails(true);
			adapter.notifyDataSetChanged();
		} catch (com.lidroid.xutils.exception.DbException e1) {
			// The exception can only come from findAll, before any change, so on failure the map
			// and adapter stay as they were.
			e1.printStackTrace();
		}
	}

	/**
	 * EventBus更新设备列表图片
	 */
	public void onEventMainThread(DeviceEvent event) {
		Log.d("onevent", "deviceListActivity" + event.getType());
		if (event.getType().equals("com.auvilink.save.success")) {
			Log.d("savebmp", "arg1.getAction() ACTION_SAVE_IMG_SUCCESS");
			// Each save event queues its own delayed message; several saves within 200 ms are not
			// merged into one refresh.
			handler.sendEmptyMessageDelayed(MSG_REFRESH, 200);
		}

		// Logout arrives here through EventBus as well as through the broadcast filter set up in
		// initData.
		if (event.getType().equals("com.auvilink.loginout")) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		requestDeviceList();
	}
}
