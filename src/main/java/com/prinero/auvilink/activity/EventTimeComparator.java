/*
 * Sorts EventBean items newest first by comparing the second item's event time with the first's.
 * The raw compare casts both arguments, so a non-EventBean throws ClassCastException.
 */
package com.prinero.auvilink.activity;

import com.prinero.auvilink.bean.EventBean;

import java.util.Comparator;

/**事件列表对事件按时间进行比较*/
class EventTimeComparator implements Comparator{
	final EventListActivity activity ;
	
	EventTimeComparator(EventListActivity activity){
		this.activity=activity;
	}

	@Override
	public int compare(Object arg0, Object arg1) {                      
		return compare((EventBean)arg0,(EventBean)arg1);
	}

	public int compare(EventBean info0, EventBean info1) {
		return info1.getEventTime().compareTo(info0.getEventTime());
	}
}
