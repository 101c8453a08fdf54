/*
 * Lists the SSIDs of Wi-Fi scan results in a setup guide list, recycling row views through a small
 * holder stored as each row's tag. setScanResults must be called before the list asks for its
 * count, because getCount reads the list directly.
 */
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

public class GuideWifiListAdapter extends BaseAdapter
{
	private List<ScanResult> scanResults;
	private Context context;
	
	public GuideWifiListAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * Only stores the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setScanResults(List<ScanResult> scanResults)
	{
		this.scanResults = scanResults;
	}
	
	@Override
	public int getCount() 
	{
		return scanResults.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return getScanResult(position);
	}
	
	public ScanResult getScanResult(int position)
	{
		return this.scanResults.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		WifiItemHolder itemHolder;
		
    	// A new row is inflated only when no recycled view is offered. Otherwise the holder is
    	// taken from the tag, and only the SSID text is rewritten.
    	if (convertView == null)
	    {
	    	itemHolder = new WifiItemHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.wifi_list_item, null);
			
			itemHolder.ssidText = (TextView) convertView.findViewById(R.id.text_wifi);
			convertView.setTag(itemHolder);
		}
	    else 
		{
			itemHolder = (WifiItemHolder) convertView.getTag();
		}
    	
    	itemHolder.ssidText.setText(this.scanResults.get(position).SSID);
		
		return convertView;
	}
	
	private static class WifiItemHolder
	{
		private TextView ssidText;
	}
}
