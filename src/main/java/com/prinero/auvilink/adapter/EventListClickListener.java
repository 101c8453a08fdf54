/*
 * Handles taps on a device row's event icon: a logged-in user gets the device's event list screen,
 * and anyone else gets a no-permission toast.
 */
package com.prinero.auvilink.adapter;

import android.content.Intent;
import android.view.View;

import com.prinero.auvilink.activity.EventListActivity;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.ToastUtils;

class EventListClickListener implements View.OnClickListener
{
	final DeviceListAdapter adapter;

	EventListClickListener(final DeviceListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view)
	{
		if (adapter.settings.isLoggedIn())
		{
			DeviceInfo deviceInfo = (DeviceInfo) view.getTag();
			// Clears the pending event count on the list's own DeviceInfo before leaving, so the
			// next event-badge refresh of this row hides the badge.
			deviceInfo.setEventNums(0);
			Intent intent = new Intent(adapter.context, EventListActivity.class);
			intent.putExtra("deviceInfo", deviceInfo);
			adapter.context.startActivity(intent);
		}
		else
		{
			ToastUtils.showToast(adapter.context, adapter.context.getResources().getString(R.string.no_permission_checkevent));
		}
	}
}
