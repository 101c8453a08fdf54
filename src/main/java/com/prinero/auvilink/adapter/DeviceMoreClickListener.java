/*
 * Opens the check_event_scroll panel in DeviceListActivity for the device that
 * DeviceListAdapter.getView stored as the tapped button's tag. Views without a tag are ignored,
 * and the adapter's context must be a DeviceListActivity.
 */
package com.prinero.auvilink.adapter;

import android.view.View;

import com.prinero.auvilink.activity.DeviceListActivity;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.jsx.R;

class DeviceMoreClickListener implements View.OnClickListener
{
	final DeviceListAdapter adapter;

	DeviceMoreClickListener(final DeviceListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view)
	{
		DeviceInfo deviceInfo = (DeviceInfo) view.getTag();
		if (deviceInfo != null)
		{
			((DeviceListActivity)adapter.context).selectAndShowPanel(deviceInfo, R.layout.check_event_scroll);
		}
	}
}
