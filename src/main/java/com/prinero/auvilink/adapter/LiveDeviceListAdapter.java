/*
 * Backs a list of live devices (LiveDeviceBean), drawing each row's title, status icon, optional
 * thumbnail and viewer count. Thumbnail paths, viewer counts and event counts come from maps keyed
 * by device id that the caller supplies through setters. None of the setters refreshes the list,
 * so the caller must call notifyDataSetChanged afterwards. Rows are recycled, with a holder kept
 * as the row tag.
 */
package com.prinero.auvilink.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.prinero.auvilink.bean.LiveDeviceBean;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveDeviceListAdapter extends BaseAdapter
{
	private Context context;
	private PreferenceStore settings;
	/**
	 * Database handle opened under the name "lastimg" when the adapter is created.
	 */
	private DbUtils dbUtils;
	private LayoutInflater inflater;
	/**
	 * Starts out empty so counts and lookups work before setDeviceList is called.
	 */
	private List<LiveDeviceBean> deviceList = new ArrayList<LiveDeviceBean>();

	/**
	 * Event counts keyed by device id; this map may stay null.
	 */
	private Map<String, Integer> eventCountMap;
	/**
	 * Viewer counts keyed by device id, shown only when a value exists for the row's device.
	 */
	private Map<String, String> onlineNumMap;
	/**
	 * Local image file paths keyed by device id, used only when showThumbnails is set.
	 */
	private Map<String, String> thumbnailPaths;
	
	/**
	 * When true, getView skips both the thumbnail and the viewer count.
	 */
	private boolean hideOnlineNums = false;
	private boolean showThumbnails = false;
	
	public LiveDeviceListAdapter(Context context)
	{
		this.context = context;
		
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.settings = PreferenceStore.getInstance(this.context);
		this.dbUtils = DbUtils.create(context, "lastimg");
	}

	public void setThumbnailPaths(Map<String, String> thumbnailPaths){
		this.thumbnailPaths = thumbnailPaths;
	}
	
	/**
	 * Keeps the caller's list itself, so removeDevice and clearDevices change that list too.
	 */
	public void setDeviceList(List<LiveDeviceBean> deviceList)
	{
		this.deviceList = deviceList;
	}
	
	/**
	 * Sets the status of the device whose id matches ignoring case; an unknown id changes nothing.
	 * It returns 0 in every case and does not refresh the view.
	 */
	public int updateDeviceStatus(String strUUID, int status, int clientType)
	{
		int index = findDeviceIndex(strUUID);
		if (index != -1)
		{	
			LiveDeviceBean deviceInfo = this.deviceList.get(index);
			deviceInfo.setStatus(status);
		}
		return 0;
	}
	public void setEventCountMap(Map<String, Integer> eventCountMap) {this.eventCountMap = eventCountMap;}
	
	public void setOnlineNumMap (Map<String, String> onlineNumMap) {this.onlineNumMap = onlineNumMap;}
	
	public void setHideOnlineNums(boolean hideOnlineNums)
	{
		this.hideOnlineNums = hideOnlineNums;
	}
	
	public void setShowThumbnails(boolean showThumbnails)
	{
		this.showThumbnails = showThumbnails;
	}
	/**
	 * Removes the first entry whose id matches ignoring case, and returns 0 whether or not it was
	 * found.
	 */
	public int removeDevice(String strUUID)
	{
		int index = findDeviceIndex(strUUID);
		if(index != -1)
		{
			deviceList.remove(index);
		}

		return 0;
	}
	public void clearDevices(){
		deviceList.clear();
	}
	/**
	 * Linear search that returns the first index whose device id equals strUUID ignoring case, or
	 * -1. Entries with empty ids are skipped, and strUUID must be non-null when any entry has an
	 * id.
	 */
	public int findDeviceIndex(String strUUID)
	{
		int listSize = deviceList.size();
		int index = -1;

		for (int i = 0; i < listSize; i++)
		{
			String strTemp = deviceList.get(i).getDevice_id();

			if (!TextUtils.isEmpty(strTemp))
			{
				if (strUUID.equalsIgnoreCase(strTemp)) {
					index = i;
					break;
				}
			} 
		}

		return index;
	} 

	public String getDeviceId(int index)
	{
		return deviceList.get(index).getDevice_id();
	}

	@Override
	public int getCount()
	{
		return deviceList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getDevice(position);
	}
	public LiveDeviceBean getDevice(int position){
		return this.deviceList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LiveDeviceItemHolder itemHolder;
		
		if (convertView == null)
		{				
			itemHolder = new LiveDeviceItemHolder();
			
			convertView = this.inflater.inflate(R.layout.device_live_list_item, null);
			
			itemHolder.titleText = (TextView) convertView.findViewById(R.id.title);
			itemHolder.infoText = (TextView) convertView.findViewById(R.id.info);
			itemHolder.stateIcon = (ImageView) convertView.findViewById(R.id.img_device_state);
			itemHolder.thumbnailImage = (ImageView) convertView.findViewById(R.id.img_default);
			itemHolder.smallTipIcon = (ImageView) convertView.findViewById(R.id.img_small_tip);
			itemHolder.onlineNumsText = (TextView) convertView.findViewById(R.id.online_nums);
			
			convertView.setTag(itemHolder);
		}
		else
		{
			itemHolder = (LiveDeviceItemHolder) convertView.getTag();
		}

		LiveDeviceBean deviceInfo = deviceList.get(position);

		if (itemHolder != null)
		{
			if(!hideOnlineNums)
			{
				if(showThumbnails)
				{
					if(thumbnailPaths != null && !TextUtils.isEmpty(thumbnailPaths.get(deviceInfo.getDevice_id()))){
						Log.d("savebmp"," dbBmpMap.size():"+thumbnailPaths.size()+"  "+" deviceInfo.strUID:"+deviceInfo.getDevice_id()+"  position:"+position);
						ImageLoader.displayImage("file://" + thumbnailPaths.get(deviceInfo.getDevice_id()), itemHolder.thumbnailImage);
						Log.d("savebmp", thumbnailPaths.get(deviceInfo.getDevice_id()));
					}else{
						itemHolder.thumbnailImage.setImageResource(R.drawable.video_list_bg);
					}
					itemHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				if(onlineNumMap != null && onlineNumMap.get(deviceInfo.getDevice_id())!= null){
					itemHolder.onlineNumsText.setText(context.getResources().getString(R.string.viewer1) +"\n" +onlineNumMap.get(deviceInfo.getDevice_id()));
				}
			}
				// Both the info line and the title show the device title.
				itemHolder.infoText.setText(deviceInfo.getTitle());
			itemHolder.titleText.setText(deviceInfo.getTitle());
			
			// Status 1 shows the play icon, 0 the not-connected icon and 2 the wrong-password
			// icon; other statuses do not touch the icon.
			if (deviceInfo.getStatus() == 1)
			{
				itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_play);
				itemHolder.stateIcon.setVisibility(View.VISIBLE);
			}
			else if (deviceInfo.getStatus() == 0)
			{
				itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_unconnect);
				itemHolder.stateIcon.setVisibility(View.VISIBLE);
			} 
			else if(deviceInfo.getStatus() == 2)
			{
				itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_errorpsw);
				itemHolder.stateIcon.setVisibility(View.VISIBLE);
				
			}
		}
		
		return convertView;
	}
	
	/**
	 * View references for one live-device row, filled once per inflated row and reused when the
	 * row is recycled.
	 */
	public class LiveDeviceItemHolder
	{
		public ImageView stateIcon;
		public TextView titleText;
		public TextView infoText;
		public ImageView thumbnailImage;
		public ImageView imgSpare;
		public ImageView smallTipIcon;
		public TextView onlineNumsText;
	}

}
