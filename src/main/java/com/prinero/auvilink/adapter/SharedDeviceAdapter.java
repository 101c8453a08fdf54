package com.prinero.auvilink.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinero.auvilink.bean.SharedDevice;
import com.prinero.auvilink.jsx.R;

import java.util.List;

/**
 * The accounts a device is shared with: the remark given when sharing, and the account's user id.
 * Shows the caller's list itself, so a row the caller removes goes on notifyDataSetChanged.
 */
public class SharedDeviceAdapter extends BaseAdapter {

	private Context context;
	private List<SharedDevice> sharedDevices;

	public SharedDeviceAdapter(Context context, List<SharedDevice> sharedDevices) {
		this.context = context;
		this.sharedDevices = sharedDevices;
	}

	@Override
	public int getCount() {
		return sharedDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return sharedDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shared_device, parent, false);
		}
		SharedDevice device = sharedDevices.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.shared_ref_name);
		name.setText(TextUtils.isEmpty(device.getRef_name()) ? device.getUser_id() : device.getRef_name());
		((TextView) convertView.findViewById(R.id.shared_user_id)).setText(device.getUser_id());
		return convertView;
	}
}
