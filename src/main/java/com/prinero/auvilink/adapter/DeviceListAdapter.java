/*
 * Backs the device list screen in DeviceListActivity: it holds DeviceInfo entries, inflates one
 * row per device, and wires each row's clickable parts to DeviceItemClickListener,
 * DeviceMoreClickListener and EventListClickListener through view tags. The list switches between
 * a one-column list and a two-column grid depending on how many devices there are, and the
 * activity's column count is kept in step. getView fills the fixed parts of a row. refreshItemView
 * later updates status, snapshot, viewer count or event badge on a row already built, using the
 * DeviceItemHolder that getView stored as the row tag. The context must be a DeviceListActivity,
 * since several paths cast it.
 */
package com.prinero.auvilink.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinero.auvilink.activity.DeviceListActivity;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter
{
	/**
	 * Package-visible so the click listeners in this package can start activities and read
	 * resources through it.
	 */
	Context context;
	/**
	 * Also read by EventListClickListener to check whether the user is logged in.
	 */
	PreferenceStore settings;
	private LayoutInflater inflater;
	private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
	
	/**
	 * True when more than two devices are shown; it selects grid layouts, grid drawables and the
	 * shortened UUID text.
	 */
	private boolean gridMode = false;
	
	public DeviceListAdapter(Context context)
	{
		this.context = context;
		
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.settings = PreferenceStore.getInstance(this.context);
	}

	/**
	 * Keeps the caller's list itself, so later add and remove calls change that list too. Grid
	 * mode and the activity's column count are then recomputed.
	 */
	public void setDeviceList(List<DeviceInfo> deviceList)
	{
		this.deviceList = deviceList;
		
		updateGridMode();
	}
	
	/**
	 * Example: three devices give grid mode and two columns, while two devices give list mode and
	 * one column. It ends with a view refresh, so callers need not notify again.
	 */
	private void updateGridMode()
	{
		if (this.deviceList.size() > 2)
		{
			this.gridMode = true;
			
			((DeviceListActivity)this.context).setColumnCount(2);
		}
		else
		{
			this.gridMode = false;
			
			((DeviceListActivity)this.context).setColumnCount(1);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Adds a device only if no entry with the same UUID exists, compared ignoring case; a
	 * duplicate is silently skipped. The return value is 0 in every case.
	 */
	public int addDevice(String strUUID, String strCameraImage, String strCameraName, int status,
			int clientType, String deviceType, String devicePsw, boolean isShare, String shareBy)
	{
		if(findDeviceIndex(strUUID) == -1)
		{
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.strCameraName = strCameraName;
			deviceInfo.strUUID = strUUID;
			deviceInfo.status = status;
			deviceInfo.clientType = clientType;
			deviceInfo.deviceType = deviceType;
			deviceInfo.devicePsw = devicePsw;
			deviceInfo.isShare = isShare;
			deviceInfo.shareBy = shareBy;
			deviceList.add(deviceInfo);
				
			updateGridMode();		
			notifyDataSetChanged();
		}

		return 0;
	}
	
	/**
	 * Removes the first entry whose UUID matches ignoring case and recomputes grid mode, which
	 * also refreshes the view. It returns 0 whether or not a device was found.
	 */
	public int removeDevice(String strUUID)
	{
		int index = findDeviceIndex(strUUID);
		if(index != -1)
		{
			deviceList.remove(index);
			updateGridMode();
		}

		return 0;
	}
	/**
	 * Empties the list without notifying the view or recomputing grid mode.
	 */
	public void clearDevices(){
		deviceList.clear();
	}
	/**
	 * Linear search that returns the first index whose UUID equals strUUID ignoring case, or -1.
	 * Entries with a null or empty UUID are skipped; strUUID itself must be non-null whenever any
	 * entry has a UUID.
	 */
	public int findDeviceIndex(String strUUID)
	{
		int listSize = deviceList.size();
		int index = -1;
		for (int i = 0; i < listSize; i++) 
		{
			String strTemp = deviceList.get(i).strUUID;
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

	public String getUuid(int index)
	{
		return deviceList.get(index).strUUID;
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
	public DeviceInfo getDevice(int position){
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
		DeviceItemHolder itemHolder = new DeviceItemHolder();
		// A new row is inflated every time, as the layout depends on the current grid mode
		if (gridMode)
		{
			convertView = this.inflater.inflate(R.layout.device_live_grid_item, null);
		}
		else
		{
			convertView = this.inflater.inflate(R.layout.device_list_item, null);
		}
		
		itemHolder.titleText = (TextView) convertView.findViewById(R.id.title);
		itemHolder.infoText = (TextView) convertView.findViewById(R.id.info);
		itemHolder.moreButton = (ImageView) convertView.findViewById(R.id.more);
		itemHolder.stateIcon = (ImageView) convertView.findViewById(R.id.img_device_state);
		itemHolder.stateTextIcon = (ImageView) convertView.findViewById(R.id.img_device_state_text);
		itemHolder.stateLayout = (LinearLayout) convertView.findViewById(R.id.ll_device_state);
		itemHolder.defaultImage = (ImageView) convertView.findViewById(R.id.img_default);
		itemHolder.shareText = (TextView)convertView.findViewById(R.id.img_share);
		
		itemHolder.eventTipsNum = (TextView) convertView.findViewById(R.id.event_tips_num);
		itemHolder.smallTipIcon = (ImageView) convertView.findViewById(R.id.img_small_tip);
		itemHolder.eventIcon = (ImageView) convertView.findViewById(R.id.img_event);
		itemHolder.onlineNums = (TextView) convertView.findViewById(R.id.online_nums);
		// The holder is stored as the tag so refreshItemView can find this row's views later.
		convertView.setTag(itemHolder);
		
		DeviceInfo deviceInfo = deviceList.get(position);
		
		if (itemHolder != null)
		{
			if (deviceInfo != null)
			{
				if (deviceInfo.isShare)
				{
					itemHolder.shareText.setVisibility(View.VISIBLE);
					String str = context.getResources().getString(R.string.shared_from)+deviceInfo.shareBy+
							context.getResources().getString(R.string.share1);
					// In grid mode a shared title longer than 8 characters is cut to its first 6
					// characters, then "...", then the share1 suffix again. For example, a
					// 20-character title becomes 6 + 3 characters plus the suffix length.
					if (str.length()>8 && gridMode)
					{
						String sub = str.substring(0,6);
						String rs = context.getResources().getString(R.string.share1);
						itemHolder.titleText.setText(sub+"..."+rs);
					}
					else
					{
						itemHolder.titleText.setText(str);
					}
				}
				else
				{
					itemHolder.shareText.setVisibility(View.GONE);
					itemHolder.titleText.setText(deviceInfo.strCameraName);
				}
				
			}
			else
			{
				itemHolder.shareText.setVisibility(View.GONE);
				itemHolder.titleText.setText(deviceInfo.strCameraName);
			}
			
			// Doorbell devices (type "1") hide the viewer-count field; deviceType must be non-null
			// here.
			if (deviceInfo.deviceType.equals("1"))
			{
				itemHolder.onlineNums.setVisibility(View.GONE);
			}
			else
			{
				itemHolder.onlineNums.setVisibility(View.VISIBLE);
			}
			
			// Grid rows mask the UUID down to its first and last four characters, so
			// "ABCD1234EFGH" shows as "ABCD****EFGH". This expects UUIDs of at least four
			// characters.
			if (gridMode)
			{
				String strTemp = deviceInfo.strUUID;
				itemHolder.infoText.setText(strTemp.substring(0, 4) + "****" + strTemp.substring(strTemp.length() - 4, strTemp.length()));
			}
			else
			{
				itemHolder.infoText.setText(deviceInfo.strUUID);
			}
			
			// Logged-out users get no event icon or badges, and EventListClickListener also
			// refuses them.
			if (!settings.isLoggedIn())
			{
				itemHolder.eventIcon.setVisibility(View.GONE);
				itemHolder.eventTipsNum.setVisibility(View.GONE);
				itemHolder.smallTipIcon.setVisibility(View.GONE);
			}

			
			// Each clickable part carries the DeviceInfo as its tag, which the listeners read back
			// in onClick.
			itemHolder.moreButton.setTag(deviceInfo);
			itemHolder.eventIcon.setTag(deviceInfo);
			itemHolder.stateLayout.setTag(deviceInfo);
			
			itemHolder.moreButton.setOnClickListener(new DeviceMoreClickListener(this));
			itemHolder.eventIcon.setOnClickListener(new EventListClickListener(this));
			itemHolder.stateLayout.setOnClickListener(new DeviceItemClickListener(this));
		}
		
		return convertView;
	}

	/**
	 * Updates one aspect of an already built row, chosen by type, without inflating it again. view
	 * must be a row produced by getView, and position must be its index in the list. The state
	 * views are looked up again on the row so they match its current layout.
	 */
	public void refreshItemView(View view, int position, int type)
	{
		if (view != null) 
		{
			int listIndex = position;

			DeviceInfo deviceInfo = deviceList.get(listIndex);

			DeviceItemHolder itemHolder = (DeviceItemHolder) view.getTag();
			
			itemHolder.defaultImage = (ImageView) view.findViewById(R.id.img_default);
			itemHolder.eventTipsNum = (TextView) view.findViewById(R.id.event_tips_num);
			itemHolder.onlineNums = (TextView) view.findViewById(R.id.online_nums);
			itemHolder.stateIcon = (ImageView) view.findViewById(R.id.img_device_state);
			
			// type: 0 = connection status, 1 = snapshot, 2 = viewer count, 3 = event tips
			switch (type)
			{
				case 0:
					if (deviceInfo.status == 1)
					{
						if (gridMode)
						{
							itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_play2);
						}
						else
						{
							itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_play);
						}
						itemHolder.stateIcon.setVisibility(View.VISIBLE);
					} 
					else if (deviceInfo.status == 0)
					{
						if (gridMode)
						{
							itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_unconnect2);
						}
						else
						{
							itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_unconnect);
						}
						itemHolder.stateIcon.setVisibility(View.VISIBLE);
					}
					else if (deviceInfo.status == 2)
					{
						if (gridMode)
						{
							itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_errorpsw2);
						}
						else
						{
							itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_errorpsw);
						}
						itemHolder.stateIcon.setVisibility(View.VISIBLE);
					}
					
					break;
				case 1:
					
					if (!TextUtils.isEmpty(deviceInfo.getLastBmp()))
					{
						String path = "file://" + deviceInfo.getLastBmp();
						ImageLoader.displayImage(path,itemHolder.defaultImage);
					}
					
					break;
				case 2:
					
					if (!TextUtils.isEmpty(deviceInfo.getOnLineNums()))
					{
						itemHolder.onlineNums.setText(context.getResources().getString(R.string.viewer)+ 
								"\n" +deviceInfo.getOnLineNums());
					}
					
					break;
					
				case 3:
					
					// Counts from 1 to 98 appear as a number, while 99 or more show only the small
					// tip icon; for example, 5 shows "5" and 120 shows the icon. A positive count
					// while logged out leaves both views unchanged.
					if (deviceInfo.getEventNums() > 0)
					{
						if (settings.isLoggedIn())
						{
							if (deviceInfo.getEventNums() < 99)
							{
								itemHolder.eventTipsNum.setVisibility(View.VISIBLE);
								itemHolder.eventTipsNum.setText(String.valueOf(deviceInfo.getEventNums()));
								itemHolder.smallTipIcon.setVisibility(View.GONE);
							}
							else
							{
								itemHolder.eventTipsNum.setVisibility(View.GONE);
								itemHolder.smallTipIcon.setVisibility(View.VISIBLE);
							}
						}
					}
					else
					{
						itemHolder.eventTipsNum.setVisibility(View.GONE);
						itemHolder.smallTipIcon.setVisibility(View.GONE);
					}
					
					break;
				default:
					
					break;
			}
			
			// Doorbell devices always end with the bell icon whatever type was refreshed,
			// replacing any status icon set above.
			if (deviceInfo.deviceType.equals("1"))
			{
				if (gridMode)
				{
					itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_icon_bell2);
				}
				else
				{
					itemHolder.stateIcon.setBackgroundResource(R.drawable.selector_icon_bell);
				}
				itemHolder.stateIcon.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * View references for one row, filled by getView and reused by refreshItemView through the row
	 * tag.
	 */
	public class DeviceItemHolder
	{
		public TextView titleText;
		public TextView infoText;
		public ImageView moreButton;
		public ImageView stateIcon;
		public ImageView stateTextIcon;
		public LinearLayout stateLayout;
		public ImageView defaultImage;
		public ImageView imgExtra;
		public TextView shareText;
		
		public ImageView eventIcon;
		public TextView eventTipsNum;
		public TextView onlineNums;
		public ImageView smallTipIcon;
		
	}
}
