/*
 * Binds EventBean rows for the event list screen and sends each row tap one of two ways, chosen by
 * editMode. The checkedPositions list is shared with the caller, so the boxes drawn here and the
 * selection the screen acts on are the same list; the adapter only reads it and leaves every
 * change to EventListActivity. Event times are Unix seconds, multiplied by 1000 for display, while
 * the raw seconds go on to the replay screen.
 */
package com.prinero.auvilink.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinero.auvilink.activity.EventListActivity;
import com.prinero.auvilink.activity.VideoReplayActivity;
import com.prinero.auvilink.bean.EventBean;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one device: title, text and time. In edit mode each row has a check box whose
 * state is the screen's checkedPositions list, changed through addChecked/removeChecked; out of
 * edit mode a tap opens the replay of the device at the event's time.
 */
public class EventAdapter extends BaseAdapter {

	private Context context;
	private List<EventBean> events;
	private String deviceId;
	private String deviceType;
	/**
	 * Holds row indices, not events, so after setEvents the same indices mark whichever events now
	 * sit at those rows.
	 */
	private ArrayList<Integer> checkedPositions;
	private boolean editMode = false;

	public EventAdapter(Context context, List<EventBean> events, String deviceId, String deviceType,
			ArrayList<Integer> checkedPositions) {
		this.context = context;
		this.events = events;
		this.deviceId = deviceId;
		this.deviceType = deviceType;
		this.checkedPositions = checkedPositions;
	}

	/**
	 * Read by getView and by the click listener, so boxes show or hide only once the rows are
	 * rebound.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setEvents(List<EventBean> events) {
		this.events = events;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any events arrive.
		return events == null ? 0 : events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_event, parent, false);
		}
		final EventBean event = events.get(position);
		((TextView) convertView.findViewById(R.id.event_title)).setText(event.getEventTittle());
		((TextView) convertView.findViewById(R.id.event_content)).setText(event.getEventContent());
		((TextView) convertView.findViewById(R.id.event_time)).setText(
				DateUtils.formatMillis(DateUtils.DATE_TIME_FORMAT, Long.parseLong(event.getEventTime()) * 1000));
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.event_check);
		check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// Set on every bind because a reused convertView would otherwise keep another row's check
		// state.
		check.setChecked(checkedPositions.contains(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editMode) {
					// Toggled before isChecked is read, so the branch below sees the new state;
					// context must be an EventListActivity for the casts below.
					check.setChecked(!check.isChecked());
					if (check.isChecked()) {
						((EventListActivity) context).addChecked(position);
					} else {
						((EventListActivity) context).removeChecked(position);
					}
				} else {
					Intent intent = new Intent(context, VideoReplayActivity.class);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("deviceType", deviceType);
					// Stays in seconds: VideoReplayActivity multiplies it by 1000 to find the day
					// and the second it plays first.
					intent.putExtra("eventTime", Long.parseLong(event.getEventTime()));
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
