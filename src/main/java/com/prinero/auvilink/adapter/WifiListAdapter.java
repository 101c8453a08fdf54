package com.prinero.auvilink.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinero.auvilink.jsx.R;

import java.util.List;

/**
 * Lists Wi-Fi scan results by SSID, unfiltered and in the caller's order, since the callers'
 * click listeners read their own list at the clicked position.
 */
public class WifiListAdapter extends BaseAdapter {

	private Context context;
	private List<ScanResult> scanResults;

	public WifiListAdapter(Context context, List<ScanResult> scanResults) {
		this.context = context;
		this.scanResults = scanResults;
	}

	@Override
	public int getCount() {
		return scanResults.size();
	}

	@Override
	public Object getItem(int position) {
		return scanResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wifi_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.text_wifi)).setText(scanResults.get(position).SSID);
		return convertView;
	}
}
