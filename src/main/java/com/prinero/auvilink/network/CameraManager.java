/*
 * Keeps a process-wide list of CameraItem objects keyed by device id and routes each per-camera
 * request to the matching item. init must run before addCamera: it stores the context, handler and
 * stream callback that new items and video or audio starts use, creates the P2P reader, brings up
 * the SDK and its search, and starts the IP updater and the nearby-search thread on that reader.
 * release undoes this, stopping both threads before the SDK is torn down and the reader deleted.
 * Most int-returning methods find the camera with indexOfCamera and return 1 when the id is not in
 * the list, else 0.
 */
package com.prinero.auvilink.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import p2ptran.sdk.p2ptransdk;

public class CameraManager
{
	/**
	 * Shared by every static method and kept in addCamera order; an index from indexOfCamera stays
	 * valid only until the next add or remove.
	 */
	public static List<CameraItem> cameras = new ArrayList<CameraItem>();
	public static String p2pServer;
	/**
	 * Created in init and read by both the SDK search client and the NearbySearchReader thread;
	 * deleted in release only after the searcher has stopped.
	 */
	static int readerHandle = 0;
	static NearbySearchReader searcher = null;
	static LocalIpUpdater ipUpdater = new LocalIpUpdater();
	static Handler handler = null;
	static StreamCallback callback = null;
	private static Context context;

	/**
	 * Order matters: the reader must exist before the search client and the searcher thread use
	 * it, and the SDK is initialised before either. Always returns 0.
	 */
	public static int init(Handler handler1, StreamCallback callback1, Context context1)
	{
		context = context1;
		handler = handler1;
		callback = callback1;

		readerHandle = p2ptransdk.P2PCreateReader();
		// p2p sdk init
		p2ptransdk.InitFrameDecoderLib();
		p2ptransdk.InitP2P("");
		p2ptransdk.P2PStartSearchClient(readerHandle, 9000);// 启动搜索

		// Starts the thread that pushes the device's current IPv4 address to the SDK whenever it
		// changes.
		ipUpdater.start(context1);
		// start thread that searches for cameras on local network
		searcher = new NearbySearchReader(handler1,context);
		searcher.start(readerHandle);

		return 0;
	}

	/**
	 * Stops the searcher first so it no longer reads from readerHandle when the reader is deleted
	 * at the end. init must have run first, since searcher is null before that.
	 */
	public static int release()
	{
		searcher.stop();
		ipUpdater.stop();

		// p2p sdk uninit
		p2ptransdk.P2PStopSearchClient();
		p2ptransdk.DeInitP2P();
		p2ptransdk.DeInitFrameDecoderLib();
		p2ptransdk.P2PDeleteObject(readerHandle);

		return 0;
	}

	public static int getCameraCount()
	{
		return cameras.size();
	}

	public static CameraItem getCamera(int index)
	{
		return cameras.get(index);
	}

	/**
	 * Linear scan returning the first index whose device id equals id, or -1 when none does or id
	 * is null or empty. Example: ids ["a", "b"] and id "b" give 1.
	 */
	static int indexOfCamera(String id)
	{
		if (!TextUtils.isEmpty(id))
		{
			int count = cameras.size();
			for (int i = 0; i < count; i++)
				if (id.equals(cameras.get(i).getDeviceId()))
					return i;
			return -1; // camera not found
		}
		else
		{
			return -1;
		}
	}

	public static CameraItem findCamera(String id)
	{
		if (!TextUtils.isEmpty(id))
		{
			int count = cameras.size();
			for (int i = 0; i < count; i++)
			{
				CameraItem camera = cameras.get(i);
				if (id.equals(camera.getDeviceId()))
				{
					return camera;// camera found
				}
			}
			return null; // camera not found
		}
		else
		{
			return null;
		}
	}

	/**
	 * Unlike findCamera, items with a null device id are skipped and cameraId itself is not
	 * checked, so it must be non-null.
	 */
	public static CameraItem findCameraById(String cameraId)
	{
		int count = cameras.size();
		for (int i = 0; i < count; i++)
		{
			CameraItem camera = cameras.get(i);
			if (camera.getDeviceId() != null)
			{
				if (cameraId.equals(camera.getDeviceId()))
				{
					return camera;// camera found
				}
			}

		}
		return null; // camera not found
	}

	/**
	 * Empties the list without disconnecting or resetting any camera, unlike deleteCamera; always
	 * returns null.
	 */
	public static CameraItem clearCameras()
	{
		cameras.clear();

		return null;
	}

	public static int reconnectCamera(String id)
	{

		int index = indexOfCamera(id);// 得到选中的视频索引
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.reconnect();

		return 0;
	}

	public static int setCameraBrightness(String id, int brightness)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.setBrightness(brightness);

		return 0;
	}

	static int setCameraCredentials(String id, String user, String password)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.setSession(user, password);

		return 0;
	}

	/**
	 * Returns the item's session key, or an empty string when the id is unknown.
	 */
	static String getCameraUserName(String id)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return "";

		CameraItem camera = cameras.get(index);
		return camera.getSessionKey();
	}

	static String getCameraPassword(String id)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return "";

		CameraItem camera = cameras.get(index);
		return camera.getSessionSecret();
	}

	/**
	 * Forces a fresh connection: any existing one is dropped first, then connect is called with
	 * type.
	 */
	public static int startCamera2(String id, String type)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.disconnect();
		camera.connect(type);

		Log.d("testevent", "startCamera()" + id + "threadid:" + Thread.currentThread().getId());

		return 0;
	}

	public static int wakeUpCamera(String id)
	{

		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);

		// Passes on the item's own wakeUp result instead of 0.
		return camera.wakeUp();

	}

	public static int stopCamera2(String id)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.disconnect();

		Log.d("testevent", "stopCamera()" + id + "threadid:" + Thread.currentThread().getId());
		return 0;
	}

	/**
	 * Returns 1 if the id is already listed, leaving the existing item untouched. A new item is
	 * built with the context and handler stored by init, given p2pServer as its uid, and connected
	 * at once only when type is "0"; other types are added unconnected.
	 */
	public static int addCamera(String id, String name, String password, String type, boolean share, String sharedBy)
	{
		int index = indexOfCamera(id);// 判断id是否存在于相机列表中
		if (index != -1)
			return 1;// 摄像头Id已经在列表中存在

		CameraItem camera = new CameraItem(context);
		camera.init(id, name, password, handler, type, share, sharedBy);

		if (TextUtils.isEmpty(p2pServer))
		{
			p2pServer = "0.0.0.0" + "-" + "0";
		}

		camera.setUid(p2pServer);

		if (type.equals("0"))
		{
			camera.disconnect();
			camera.connect(type);

			Log.d("testevent", "AddCamera() deviceType=" + type + "threadid:" +
					Thread.currentThread().getId());
		}

		cameras.add(camera);
		Log.d("testevent", "AddCamera()" + id + "threadid:" + Thread.currentThread().getId());

		return 0;
	}

	public void onCameraChanged(String cameraId)
	{

	}

	public static int deleteCamera(String id)
	{
		// find camera by id
		int index = indexOfCamera(id);
		if (index == -1)
			return 1; // camera not found
		// remove camera object
		CameraItem camera = cameras.get(index);
		// Disconnects only a camera that is running, then resets it before removing it from the
		// list at the index found above.
		if (!camera.isStopped())
		{
			camera.disconnect();
		}
		camera.onReset();
		cameras.remove(index);
		Log.d("testevent", "DeleteCamera()" + id + "threadid:" + Thread.currentThread().getId());
		return 0;
	}

	public static void removeAllCameras()
	{
		cameras.clear();
	}

	public static int disconnectCamera(String id)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		if (!camera.isStopped())
			camera.disconnect();

		return 0;
	}

	/**
	 * Connects with protocol only if the camera is stopped; a running camera keeps its current
	 * connection and 0 is still returned.
	 */
	public static int setCameraStreamType(String id, String protocol)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		if (camera.isStopped())
		{
			camera.connect(protocol);
		}

		return 0;
	}

	public static int startVideoStream(String id, int channel, int protocol, int band)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		// Passes the callback stored by init, which is null if init has not run.
		camera.startVideo(channel, protocol, band, callback);

		return 0;
	}

	public static int startVideoStreamOnSurface(String id, int channel, int protocol, int band, Surface surface)
	{

		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.startVideoOnSurface(channel, protocol, band, callback, surface);

		return 0;
	}

	public static int stopVideoStream(String id, int channel, int protocol)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.stopVideo(channel, protocol);

		return 0;
	}

	public static int startIntercom(String id, int session,
			int ctrl, int value)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);

		camera.startIntercom(session, ctrl, value);

		return 0;
	}

	public static int stopIntercom(String id)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.stopIntercom();
		return 0;
	}

	public static int sendCameraSettings(String id, int[] pwdInfo, int channel, int authority)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.sendSettings(pwdInfo, channel, authority);

		return 0;
	}

	public static int requestCameraSettings(String id)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.requestSettings();

		return 0;
	}

	public static int requestCameraInfo(String id)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.requestInfo();
		return 0;
	}

	public static int startAudioStream(String id, int channel, int protocol, int band)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.startAudio(channel, protocol, band, callback);

		return 0;
	}

	public static int stopAudioStream(String id, int channel, int streamType)
	{
		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		camera.stopAudio(channel, streamType);

		return 0;
	}

	/**
	 * Returns the item's sendData result rather than 0 once the camera is found.
	 */
	public static int sendCameraCommand(String id, int cmd, int cmd_value,
			byte[] buf, int len)
	{

		int index = indexOfCamera(id);
		if (index == -1)
			return 1;

		CameraItem camera = cameras.get(index);
		Log.d("testevent", "SendCameraCMD() theardid=" + Thread.currentThread().getId() + " cmd=" + cmd);

		return camera.sendData(cmd, cmd_value, buf, len);
	}

	/**
	 * Last address the updater applied; an empty string until its first change.
	 */
	static String getLocalIp()
	{
		return ipUpdater.getIp();
	}

	public static CameraItem getCameraByUuid(String id)
	{
		return findCamera(id);
	}

	/**
	 * Same as deleteCamera, including the disconnect and reset.
	 */
	public static int removeCamera(String id)
	{
		return deleteCamera(id);
	}

	public static int stopCamera(String id)
	{
		return stopCamera2(id);
	}

	public static int setCameraType(String id, String type)
	{
		return setCameraStreamType(id, type);
	}

	/**
	 * Closes the microphone, as stopIntercom does.
	 */
	public static int stopAudio(String id)
	{
		return stopIntercom(id);
	}

	/**
	 * Asks the SDK to scan; returns 0 whatever the scan does.
	 */
	public static int scanCameras()
	{
		p2ptransdk.P2PClientScan();

		return 0;
	}

}
