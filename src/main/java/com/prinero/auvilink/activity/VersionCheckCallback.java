/*
 * Compares the installed version code with the server's version. If the server's is higher, it
 * stores the download url and shows the update dialog. A non-zero errcode does nothing, and a null
 * reply toasts net_error.
 */
package com.prinero.auvilink.activity;

import com.prinero.auvilink.bean.VerResponse;
import com.prinero.auvilink.bean.VersionBean;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.utils.AppUtils;

/**版本检测回调*/
class VersionCheckCallback implements HttpRequestAsyncTask.ResponseCallback<VerResponse> {
	final DeviceListActivity activity;    
	VersionCheckCallback(DeviceListActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onResponse(VerResponse response, String tag) {
		if (response != null) {
			if (response.errcode == 0) {
				VersionBean bean = response.versionBean;
				int vercode = AppUtils.getVersionCode(activity);
				// getVer is parsed as an int. Installed 12 against "13" opens the dialog, and
				// against "12" does nothing. A non-numeric value throws NumberFormatException.
				if (vercode < Integer.parseInt(bean.getVer())) {
					// 更新
						activity.updateUrl = bean.getUrl();
						activity.showUpdateDialog();
				}
			}
		} else {
			activity.showToast(activity.getResources().getString(R.string.net_error));
		}
	}
}
