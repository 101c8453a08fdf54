/*
 * A dialog click handler whose onClick does nothing, for a button that needs no action of its own.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

/**空对话框点击*/
class EmptyDialogClickListener implements DialogInterface.OnClickListener{
	final DeviceListActivity activity;  
	
	EmptyDialogClickListener(DeviceListActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
