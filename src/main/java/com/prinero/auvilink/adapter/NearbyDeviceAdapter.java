/*
 * Backs a ListView of nearby cameras, one row per NearbyDeviceBean showing its uid and IP text.
 * getItem and getDevice return the same element; getDevice is typed, so click handlers need no
 * cast.
 */
package com.prinero.auvilink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinero.auvilink.bean.NearbyDeviceBean;
import com.prinero.auvilink.jsx.R;

import java.util.List;

/**
 * Lists the cameras found on the local network (uid and address). It shows the caller's list
 * itself, so the caller adds to it and calls notifyDataSetChanged.
 */
public class NearbyDeviceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, never copied; getCount reads its size on each call, so a null list throws
	 * there.
	 */
	private List<NearbyDeviceBean> devices;

	public NearbyDeviceAdapter(Context context, List<NearbyDeviceBean> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	public NearbyDeviceBean getDevice(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is given; both texts are set on every bind, so a
			// reused row never shows a stale uid or address.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_device, parent, false);
		}
		NearbyDeviceBean device = devices.get(position);
		((TextView) convertView.findViewById(R.id.nearby_uid)).setText(device.getDeviceUid());
		((TextView) convertView.findViewById(R.id.nearby_ip)).setText(device.getDeviceIp());
		return convertView;
	}
}
