package com.prinero.auvilink.activity;

import android.util.Log;
import android.widget.Toast;

import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.bean.HttpDeviceResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.utils.ListUtil;

/**刷新设备列表回调*/
class DeviceListCallback implements HttpRequestAsyncTask.ResponseCallback<HttpDeviceResponse> {
    /**
     * Device list refresh response; it clears the refresh spinner first, whatever the outcome.
     */
    final DeviceListActivity activity; 
    DeviceListCallback(DeviceListActivity act){
    	activity=act;
    }
    
	@Override                             	
	public void onResponse(HttpDeviceResponse response, String tag) {
		activity.refreshLayout.setRefreshing(false);
		if(response != null){
			if(response.errcode == 0){
				Log.d("savebmp", "onComplete");
				// The server list replaces the activity's list. Message 3 then decides whether a
				// further refresh or an upload is needed.
				activity.httpDevices = response.deviceBeans;
				activity.uiHandler.sendEmptyMessage(DeviceListActivity.MSG_UPDATE_DEVICES);
				
				int count = CameraManager.getCameraCount();
				// lastListSize holds the previous list size. When the size changes, every camera is
				// dropped and the adapter cleared before re-adding. IDs are copied out first so
				// deleting does not shift the indexes being read.
				// The same is done when the cameras held are not as many as listed (a watched broadcast adds one).
				if(activity.lastListSize!= activity.httpDevices.size() || count != activity.httpDevices.size()){
					try { 
						String []devId = new String[count];
						for (int i = 0; i < count; i++) {
							devId[i] = CameraManager.getCamera(i).getDeviceId();
						} 
						for (int i = 0; i < devId.length; i++) {
							CameraManager.deleteCamera(devId[i]);
						}
						activity.adapter.clearDevices();
						activity.adapter.notifyDataSetChanged();
					} catch (Exception e) { 
						e.printStackTrace();
					} 
				}
				// Kept for the next size comparison.
				activity.lastListSize = activity.httpDevices.size();
				activity.pushServerIps.clear();
				if(activity.httpDevices.size()>0){
					for (int i = 0; i < activity.httpDevices.size(); i++) {
						HttpDeviceBean deviceBean = activity.httpDevices.get(i);
						deviceBean.setUserName(activity.userSession.getUserName());
						// Each device overwrites p2pServer, so the last device's "ip-port" is
						// what remains.
						CameraManager.p2pServer = deviceBean.getP2pserver_ip()+"-"+deviceBean.getP2pserver_port();
						CameraManager.addCamera(deviceBean.getDevice_id(), deviceBean.getDevice_name(),deviceBean.getDevice_pass(), 
								deviceBean.getDeviceType(),deviceBean.getShare(),deviceBean.getShared_by());
						CameraManager.findCamera(deviceBean.getDevice_id()).setDeviceVersion(deviceBean.getLive_broadcast());
						CameraManager.findCamera(deviceBean.getDevice_id()).setSerial(deviceBean.getPushserver_ip());
						// The set keeps each push server address once, so duplicates collapse.
						activity.pushServerIps.add(deviceBean.getPushserver_ip());
					}
					activity.userSession.savePushServers(activity.pushServerIps); 
					// A reset is broadcast only when the set of push servers differs from the last
					// one seen.
					if(!ListUtil.isEqual(activity.pushServerIps, activity.lastPushServerIps)){
						activity.broadcastReset();                                       
						activity.startPushRegister();
					}
					activity.lastPushServerIps = new java.util.HashSet<String>(activity.pushServerIps);
				}
				activity.refreshList();
			}else {
				Toast.makeText(activity, response.errinfo, 2000).show();
			}
		}else{
			Toast.makeText(activity, activity.getResources().getString(R.string.net_error), 2000).show();
		}
	}
}
