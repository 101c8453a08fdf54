package com.prinero.auvilink.mainapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prinero.auvilink.activity.LoginActivity;
import com.prinero.auvilink.bean.NearbyDeviceBean;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.network.CameraItem;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DrawerManager;
import com.prinero.auvilink.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The application. Its start starts the camera engine, whose messages broadcastHandler turns into
 * what the screens listen for: what 0/1/2 (connecting, connected, wrong password) the broadcast
 * "com.auvilink.updateState" {clientStrId, clientState, clientType}; 1001-1008 (setting answers)
 * "com.auvilink.responsemsg" {msgType, msgResponse}; 1009 (a camera found on the LAN)
 * "com.auvilink.nearby.device" {nearbyUid, nearbyIp}; 1010 (kB received in the last second) the
 * EventBus event "com.auvilink.flow.rate" {flowRate}.
 */
public class AppConst extends Application
{
	private static AppConst instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	public Handler broadcastHandler;

	public static AppConst getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		broadcastHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				dispatch(msg);
			}
		};
		CameraManager.init(broadcastHandler, DrawerManager.getInstance(), this);
		EventBus.getDefault().register(this);
	}

	/**
	 * ResponseParser posts "com.auvilink.another.login" (errcode 1100, the account logged in on
	 * another phone) and "com.auvilink.finishallactivity" (errcode 110, the login expired): every
	 * screen closes and the login screen opens, not logged in.
	 */
	public void onEventMainThread(DeviceEvent event)
	{
		if (!"com.auvilink.another.login".equals(event.getType())
				&& !"com.auvilink.finishallactivity".equals(event.getType()))
			return;
		for (Activity activity : activities)
			activity.finish();
		PreferenceStore.getInstance(this).setLoggedIn(false);
		startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Only emulators and test hosts end an application; the cameras and the engine stop with it.
	 */
	@Override
	public void onTerminate()
	{
		for (CameraItem camera : new ArrayList<CameraItem>(CameraManager.cameras))
			camera.disconnect();
		CameraManager.removeAllCameras();
		CameraManager.release();
		EventBus.getDefault().unregister(this);
		super.onTerminate();
	}

	public void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	/**
	 * 0 for Chinese, 1 for any other language.
	 */
	public int getLanguageIndex()
	{
		return "zh".equals(getResources().getConfiguration().locale.getLanguage()) ? 0 : 1;
	}

	void dispatch(Message msg)
	{
		Intent intent;
		if (msg.what >= 0 && msg.what <= 2)
		{
			CameraItem.MessageArg arg = (CameraItem.MessageArg) msg.obj;
			CameraItem camera = CameraManager.findCamera(arg.text);
			intent = new Intent("com.auvilink.updateState");
			intent.putExtra("clientStrId", arg.text);
			intent.putExtra("clientState", msg.what);
			intent.putExtra("clientType", camera == null ? 0 : camera.getConnectMode());
		}
		else if (msg.what >= 1001 && msg.what <= 1008)
		{
			intent = new Intent("com.auvilink.responsemsg");
			intent.putExtra("msgType", msg.what);
			intent.putExtra("msgResponse", (Integer) msg.obj);
		}
		else if (msg.what == 1009)
		{
			NearbyDeviceBean device = (NearbyDeviceBean) msg.obj;
			intent = new Intent("com.auvilink.nearby.device");
			intent.putExtra("nearbyUid", device.getDeviceUid());
			intent.putExtra("nearbyIp", device.getDeviceIp());
		}
		else if (msg.what == 1010)
		{
			DeviceEvent event = new DeviceEvent("com.auvilink.flow.rate");
			Bundle extras = new Bundle();
			extras.putInt("flowRate", (Integer) msg.obj);
			event.setExtras(extras);
			EventBus.getDefault().post(event);
			return;
		}
		else
		{
			return;
		}
		sendBroadcast(intent);
	}
}
