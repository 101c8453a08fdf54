/*
 * Shows a fixed set of 14 light-level icons. Positions at or above a threshold are drawn with the
 * selected icon variant and lower positions with the plain one. setSelectThreshold changes the
 * threshold and redraws the list, and row views are recycled with a holder kept in each row's tag.
 */
package com.prinero.auvilink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prinero.auvilink.jsx.R;

public class LightListAdapter extends BaseAdapter
{
	/**
	 * Plain icons by position; the length of this array sets the item count.
	 */
	private int[] lightIcons = {R.drawable.icon_light1, R.drawable.icon_light2, R.drawable.icon_light3,
		                        R.drawable.icon_light4, R.drawable.icon_light5, R.drawable.icon_light6,
		                        R.drawable.icon_light7, R.drawable.icon_light8, R.drawable.icon_light9,
		                        R.drawable.icon_light10, R.drawable.icon_light11, R.drawable.icon_light12,
		                        R.drawable.icon_light13, R.drawable.icon_light14};
	
	/**
	 * Selected variants, indexed in parallel with lightIcons, so both arrays must have the same
	 * length.
	 */
	private int[] selectedLightIcons = {R.drawable.icon_light_select1, R.drawable.icon_light_select2, R.drawable.icon_light_select3,
	        							R.drawable.icon_light_select4, R.drawable.icon_light_select5, R.drawable.icon_light_select6,
	        							R.drawable.icon_light_select7, R.drawable.icon_light_select8, R.drawable.icon_light_select9,
	        							R.drawable.icon_light_select10, R.drawable.icon_light_select11, R.drawable.icon_light_select12,
	        							R.drawable.icon_light_select13, R.drawable.icon_light_select14};
	
	private Context context;
	
	/**
	 * First position drawn as selected. With 7, positions 7 to 13 show the selected variant and 0
	 * to 6 the plain one; 0 selects every item and 14 or more selects none.
	 */
	private int selectThreshold = 7;
	
	public LightListAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount() 
	{
		return lightIcons.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return getLightIcon(position);
	}
	
	/**
	 * Returns the plain icon resource whatever the threshold.
	 */
	public Integer getLightIcon(int position)
	{
		return this.lightIcons[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LightItemHolder itemHolder;
		
    	if (convertView == null)
	    {
	    	itemHolder = new LightItemHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.light_list_item, null);
			
			itemHolder.lightImage = (ImageView) convertView.findViewById(R.id.item_light);
			convertView.setTag(itemHolder);
		}
	    else 
		{
			itemHolder = (LightItemHolder) convertView.getTag();
		}
    	
    	if (position >= this.selectThreshold)
    	{
    		itemHolder.lightImage.setBackgroundResource(selectedLightIcons[position]);
    	}
    	else
    	{
    		itemHolder.lightImage.setBackgroundResource(lightIcons[position]);
    	}
		
		return convertView;
	}
	
	/**
	 * Stores the new threshold and redraws the visible rows.
	 */
	public void setSelectThreshold(int selectThreshold)
	{
		this.selectThreshold = selectThreshold;
		this.notifyDataSetChanged();
	}
		
	private static class LightItemHolder
	{
		private ImageView lightImage;
	}
}
