/*
 * Handles a tap on a device row's state area, reading the DeviceInfo that
 * DeviceListAdapter.getView stored as the view's tag. Doorbell devices (type "1") always open the
 * call screen. Other devices are routed by connection status to live video, an offline toast, or
 * the password panel of DeviceListActivity.
 */
package com.prinero.auvilink.adapter;

import android.content.Intent;
import android.view.View;

import com.prinero.auvilink.activity.BellCallPlayActivity;
import com.prinero.auvilink.activity.DeviceListActivity;
import com.prinero.auvilink.activity.VideoPlayActivity;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.DrawerManager;
import com.prinero.auvilink.utils.ToastUtils;

class DeviceItemClickListener implements View.OnClickListener
{
	final DeviceListAdapter adapter;

	DeviceItemClickListener(final DeviceListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view)
	{
		DeviceInfo deviceInfo = (DeviceInfo) view.getTag();
		if (deviceInfo != null)
		{

			// For a shared device, the name is rewritten on the list's own DeviceInfo object as
			// shared_from + shareBy + share1, so the screen that opens sees the composed title.
			if (deviceInfo.isShare)
			{
				deviceInfo.setStrCameraName(adapter.context.getResources().getString(R.string.shared_from)+
						deviceInfo.shareBy+adapter.context.getResources().getString(R.string.share1));
			}
			else
			{
				deviceInfo.setStrCameraName(deviceInfo.strCameraName);
			}
			
			if (deviceInfo.deviceType.equals("1"))
			{
				Intent intent = new Intent(adapter.context, BellCallPlayActivity.class);
				intent.putExtra("deviceInfo", deviceInfo);
				adapter.context.startActivity(intent);
			}
			else
			{
				// Status 1 is online, 0 offline and 2 needs a password, matching the icons chosen
				// in DeviceListAdapter.refreshItemView; any other status does nothing.
				if (deviceInfo.status == 1)
				{
					// Selects channel 0 of this device in DrawerManager before the video screen
					// starts.
					DrawerManager.getInstance().setChannelId(0, deviceInfo.strUUID);
					Intent intent = new Intent(adapter.context, VideoPlayActivity.class);
					
					if (deviceInfo.isShare)
					{
						deviceInfo.setStrCameraName(adapter.context.getResources().getString(R.string.shared_from)+
								deviceInfo.shareBy+adapter.context.getResources().getString(R.string.share1));
					}
					
					intent.putExtra("deviceInfo", deviceInfo);
					adapter.context.startActivity(intent);
				}
				else if (deviceInfo.status == 0)
				{
					ToastUtils.showToast(adapter.context, adapter.context.getResources().getString(R.string.Offline));
				}
				else if (deviceInfo.status == 2)
				{		
					((DeviceListActivity)adapter.context).selectAndShowPanel(deviceInfo, R.layout.child_device_psw);
				}

			}

		}
	}

}
