/*
 * Shows a fixed set of 14 voice-level icons. Every position at or above a threshold uses the
 * checked icon variant, and each lower position uses the plain one. setSelectThreshold changes the
 * threshold and redraws, and row views are recycled through a holder stored in each row's tag.
 */
package com.prinero.auvilink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prinero.auvilink.jsx.R;

public class VoiceListAdapter extends BaseAdapter
{
	/**
	 * Plain icons by position; the length of this array gives the item count.
	 */
	private int[] voiceIcons = {R.drawable.icon_voice1, R.drawable.icon_voice2, R.drawable.icon_voice3,
			                    R.drawable.icon_voice4, R.drawable.icon_voice5, R.drawable.icon_voice6,
			                    R.drawable.icon_voice7, R.drawable.icon_voice8, R.drawable.icon_voice9,
			                    R.drawable.icon_voice10, R.drawable.icon_voice11, R.drawable.icon_voice12,
			                    R.drawable.icon_voice13, R.drawable.icon_voice14};
	
	/**
	 * Checked variants in the same order as voiceIcons. The two arrays must stay the same length,
	 * because the threshold test indexes either one by position.
	 */
	private int[] checkedVoiceIcons = {R.drawable.icon_check_voice1, R.drawable.icon_check_voice2, R.drawable.icon_check_voice3,
	        							R.drawable.icon_check_voice4, R.drawable.icon_check_voice5, R.drawable.icon_check_voice6,
	        							R.drawable.icon_check_voice7, R.drawable.icon_check_voice8, R.drawable.icon_check_voice9,
	        							R.drawable.icon_check_voice10, R.drawable.icon_check_voice11, R.drawable.icon_check_voice12,
	        							R.drawable.icon_check_voice13, R.drawable.icon_check_voice14};
	
	private Context context;
	
	/**
	 * With the default of 7, positions 7 to 13 appear checked and 0 to 6 plain; 0 checks all and
	 * 14 or more checks none.
	 */
	private int selectThreshold = 7;
	
	public VoiceListAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount() 
	{
		return voiceIcons.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return getVoiceIcon(position);
	}
	
	/**
	 * Returns the plain icon resource whatever the threshold.
	 */
	public Integer getVoiceIcon(int position)
	{
		return this.voiceIcons[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		VoiceItemHolder itemHolder;
		
    	if (convertView == null)
	    {
	    	itemHolder = new VoiceItemHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.voice_list_item, null);
			
			itemHolder.voiceImage = (ImageView) convertView.findViewById(R.id.item_voice);
			convertView.setTag(itemHolder);
		}
	    else 
		{
			itemHolder = (VoiceItemHolder) convertView.getTag();
		}
    	
    	// For example, threshold 3 draws position 2 plain and position 3 checked.
    	if (position >= this.selectThreshold)
    	{
    		itemHolder.voiceImage.setBackgroundResource(checkedVoiceIcons[position]);
    	}
    	else
    	{
    		itemHolder.voiceImage.setBackgroundResource(voiceIcons[position]);
    	}
		
		return convertView;
	}
	
	public void setSelectThreshold(int selectThreshold)
	{
		this.selectThreshold = selectThreshold;
		this.notifyDataSetChanged();
	}
	
	private static class VoiceItemHolder
	{
		private ImageView voiceImage;
	}
}
