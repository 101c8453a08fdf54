/*
 * Manages one camera's P2P session. connect() creates the native reader, client and search
 * session, logs in with the hex-encrypted password, and starts a thread whose run() loop keeps
 * calling readFrame(). readFrame() decodes each frame from the reader. Frames with user data 0
 * update search, address, connection and login state. Other frames carry device replies, which are
 * parsed into singletons, posted as DeviceEvents on the default EventBus, or sent as Messages to
 * the parent Handler. disconnect() stops and joins the thread before freeing the native objects,
 * and the video, audio and intercom calls go to the helpers built in the constructor.
 */
package com.prinero.auvilink.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.prinero.auvilink.bean.MyBodySensity;
import com.prinero.auvilink.bean.MyDeviceInfo;
import com.prinero.auvilink.bean.MyDeviceWifi;
import com.prinero.auvilink.bean.MyMoveInfo;
import com.prinero.auvilink.bean.MyRecodeMode;
import com.prinero.auvilink.bean.MyTimeZone;
import com.prinero.auvilink.bean.MyVideoDPI;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.HexUtils;

import de.greenrobot.event.EventBus;
import p2ptran.sdk.p2ptransdk;

public class CameraItem implements Runnable{
    
	/**
	 * Helpers for video, audio playback and intercom; created once in the constructor and handed
	 * the client handle when a session starts.
	 */
	private StreamItem   	   m_streamManager;
	private AudioController    m_audioController;
	private P2PAudioSender     m_intercomSender;
	private Context 		   m_context;
	/**
	 * Native handles returned by P2PCreateReader, P2PCreateClient and P2PCreateSearchSession in
	 * connect(); 0 means not yet created, which reconnect() and startVideo() check before using
	 * the client.
	 */
	private int 			   m_nReader;
	private int 			   m_nClient;
	private int 			   m_nSearch;
	/**
	 * The 16 bytes read from a successful login reply (group-0 message 5).
	 */
	private byte[] 			   m_bFunction;
	private String 			   m_strPushIp;
	private int 			   m_nLiveBroadcast;
	/**
	 * Cleared when an empty replay list arrives with status -1; while false, later empty lists no
	 * longer post the none_replay event.
	 */
	private boolean            m_ReplayNotice = true;
	private Handler m_handler = new CameraItemHandler(this);

	/**
	 * Identity fields are filled by init(); p2pServer is set separately through setUid() and must
	 * contain a '-' for wakeUp() and connect().
	 */
	private String deviceId;
	private String p2pServer;
	private String deviceType;

	private String name;
	private String password;
	private String sharedBy;
	/**
	 * Taken from the login reply; startIntercom() refuses with -1 while it is 0.
	 */
	private int capability;
	private boolean share;
	
	/**
	 * Reports the share flag passed to init().
	 */
	public boolean isLocalMode() {
		return share;
	}


	private String m_strSessionKey = null;
	private String m_strSessionSecret = null;
	
	/**
	 * Receives every status and value Message; it stays null until init() runs with a non-empty
	 * device id, so init() must precede connect().
	 */
	private Handler m_Parent = null;
	
	private boolean m_bPlaying = false;

	/**
	 * Updated only by connection-result frames: connectState is 0 while an attempt runs, 1 after
	 * success and 2 after login result 2; connectMode is 1 for results 1–2 and 3 for results 3–4.
	 */
	private int connectState = 0;
	private int connectMode = 1;

	/**
	 * True from connect() until run() leaves its loop; disconnect() polls it after the join.
	 */
	private volatile boolean   m_bRun = false;
	// stop flag of the reader thread
	private volatile boolean   m_bThreadStop = true;
	private Thread    m_thread = null;

	public byte[] getFunctions() {
		return m_bFunction;
	}

	public void setFunctions(byte[] bFunction) {
		m_bFunction = bFunction;
	}

	public String getSerial() {
		return m_strPushIp;
	}

	public void setSerial(String pushIp) {
		this.m_strPushIp = pushIp;
	}

	public int getDeviceVersion() {
		return m_nLiveBroadcast;
	}

	public void setDeviceVersion(int liveBroadcast) {
		this.m_nLiveBroadcast = liveBroadcast;
	}

	public boolean isStopped() {
		return m_bStop;
	}

	public void setStopped(boolean m_bStop) {
		this.m_bStop = m_bStop;
	}

	public boolean isPlaying() {
		return m_bPlaying;
	}

	public void setPlaying(boolean m_bPlaying) {
		this.m_bPlaying = m_bPlaying;
	}

	public String getDeviceName() {
		return m_strDeviceName;
	}

	public void setDeviceName(String m_strDeviceName) {
		this.m_strDeviceName = m_strDeviceName;
	}

	public int getConnectState() {
		return connectState;
	}

	public int getConnectMode() {
		return connectMode;
	}

	/**
	 * The getters below are aliases over the primary accessors: getName() returns the token field,
	 * getP2pServer() the uid, getStatus() connectState and getClientType() connectMode.
	 */
	public String getUuid() {
		return getDeviceId();
	}

	public String getDeviceType() {
		return getMode();
	}

	public String getName() {
		return getToken();
	}

	public int setName(String name) {
		return setToken(name);
	}

	public String getP2pServer() {
		return getUid();
	}

	public String getPushIp() {
		return getSerial();
	}

	public String getShareBy() {
		return getClientTag();
	}

	public int getStatus() {
		return getConnectState();
	}

	public boolean isShare() {
		return isLocalMode();
	}

	public int getClientType() {
		return getConnectMode();
	}

	public int getLiveBroadcast() {
		return getDeviceVersion();
	}


	/**
	 * Scratch buffer of 100,000 bytes shared by all group-0 frames; each parse calls
	 * resetPosition() first so reads start at offset 0.
	 */
	PacketReader buffer = new PacketReader( 100 * 1000);
	// true while not connected
	private boolean   m_bStop = true;
	private String m_strDeviceName = "";

	public class DeviceStrings
	{
		public String first = new String();
		public String second = new String();
		public String third = new String();
	}

	/**
	 * Payload of status Messages: text carries the device id and value the success flag.
	 */
	public class MessageArg
	{
		public String text;
		public int value;
	}

	/**
	 * Starts with connectState 1 and mode 1 and all native handles at 0; nothing native is created
	 * until connect().
	 */
	public CameraItem(Context context)
	{
		m_context = context;
		m_nReader = 0;
		m_nClient = 0;
		m_nSearch = 0;
		connectState = 1;
		connectMode = 1;
		m_streamManager = new StreamItem(m_context);
		m_audioController = new AudioController();
		m_intercomSender = new P2PAudioSender();
	}
	
	public String getDeviceId() {
		return deviceId;
	}


	public String getUid() {
		return p2pServer;
	}


	public void setUid(String p2pServer) {
		this.p2pServer = p2pServer;
	}


	public String getMode() {
		return deviceType;
	}


	public void setMode(String deviceType) {
		this.deviceType = deviceType;
	}


	public String getClientTag() {
		return sharedBy;
	}


	public int setToken(String name) {
		this.name = name;
		return 0;
	}


	public int setPassword(String psd) {
		this.password = psd;
		return 0;
	}


	public String getToken() {
		return name;
	}


	public String getPassword() {
		return password;
	}


	public String getUidAlias() {
		return p2pServer;
	}


	/**
	 * The same value is applied as the stream's Y offset and as the playback volume.
	 */
	public void setBrightness(int nBrightness) {
		m_streamManager.setYOffset(nBrightness);
		m_audioController.setVolume(nBrightness);
	}

	/**
	 * Applies the frame rate reported at login, then posts the start.play event tagged with this
	 * device id.
	 */
	public void notifyStartPlay(int nValue)
	{
		m_streamManager.setFrameRate(nValue);

		DeviceEvent event = new DeviceEvent("com.auvilink.start.play");
		Bundle bundle = new Bundle();
		bundle.putString("deviceId", getDeviceId());
		event.setExtras(bundle);
		EventBus.getDefault().post(event);
	}

	public void  setIntercomVolume(int volume)
	{
		m_audioController.setIntercomVolume(volume);
	}
	/**
	 * Returns 0 when the reader has no frame, so run() sleeps, and 1 after a frame is handled.
	 * Returns -1 for an empty replay list. Handled frames are released with P2PReaderFreeFrame
	 * before returning.
	 */
	private int readFrame()
	{
		int nFrame = p2ptransdk.P2PReaderGetFrame(m_nReader);
		int nResult = 0;
		if( nFrame == 0 )
		{
			nResult = 0;
		}
		else
		{
			// User data 0 selects the control frames parsed into the shared buffer; any other
			// value is treated as a device reply read into a buffer sized to that frame.
			int nGroup = p2ptransdk.P2PFrameGetUserData(nFrame);

			if( nGroup == 0 )
			{
				int bytesRead = p2ptransdk.P2PFrameGetLength(nFrame);

				switch( p2ptransdk.P2PFrameGetMsg(nFrame) )
				{
					// Message 1 triggers a search on the search session.
					case 1:
						p2ptransdk.P2PClientSearch(m_nSearch);
						Log.d("P2PFrameGetData" , "搜索  " + connectMode + " === " + connectState);
						break;
					// Message 2 carries a 64-byte address string that is handed to the client.
					case 2:

						p2ptransdk.P2PFrameGetData(nFrame, buffer.data, bytesRead );
						buffer.resetPosition();
						String	strAddr = buffer.readStringAt(64);
						p2ptransdk.P2PClientSetAddr(m_nClient, strAddr);
						Log.d("P2PFrameGetData" , "搜索成功"+ "  strAddr=" + strAddr + " === "+ connectState);
						break;
					case 4:
						p2ptransdk.P2PFrameGetData(nFrame, buffer.data, bytesRead);
						buffer.resetPosition();
						// Each result sets state and mode and notifies the parent. For example,
						// result 3 sets state 0 and mode 3 and sends what=0 with value 1, while
						// result 4 sends what=1 with value 1. Unknown results change nothing.
						int result =  buffer.readInt();
						switch (result)
						{
							case 1:
								connectState = 0;
								connectMode = 1;
								Log.d("P2PFrameGetData" , "正在穿透"+ "  " + connectMode + " === " + connectState);
								sendStatusMessage(0, deviceId, 1);
								break;
							case 2:
								connectState = 1;
								connectMode = 1;
								sendStatusMessage(1, deviceId, 1);
								Log.d("P2PFrameGetData" , "穿透成功"+ "  " + connectMode + " === " + connectState);
								break;
							case 3:
								connectState = 0;
								connectMode = 3;
								Log.d("P2PFrameGetData" , "正在转发"+ "  " + connectMode + " === " + connectState);
								sendStatusMessage(0, deviceId, 1);
								Log.d("CameraItem", "CLIENT_SYS_CONNECT=" + Integer.toString(connectState));
								break;
							case 4:
								connectState = 1;
								connectMode = 3;
								Log.d("P2PFrameGetData" , "转发成功" + "  " + connectMode + " === " + connectState);
								sendStatusMessage(1, deviceId, 1);
								break;
							default:
								break;
						}
						break;
					case 5:
						p2ptransdk.P2PFrameGetData(nFrame, buffer.data, bytesRead );
						buffer.resetPosition();
						result =  buffer.readInt();
						// Login result 2 sets state 2 and sends what=2 with value 0. Any other
						// result is parsed as four shorts followed by 16 function bytes.
						if(result == 2)
						{
							// wrong password
							connectState = 2;
							sendStatusMessage(2, deviceId, 0);
							Log.d("P2PFrameGetData" , "密码错误"+ "  " + connectMode + " === " + connectState);
						}
						else
						{
							short loginResid = buffer.readShort();
							short streamCnt = buffer.readShort();
							short uiVideoBpi = buffer.readShort();
							short uiCapability = buffer.readShort();
							byte[] loginFunc = buffer.readBytes(16);

							setFunctions(loginFunc);
							for(int i=0; i<loginFunc.length; i++)
							{

								Log.d("P2PFrameGetData","function  " + loginFunc[i]);
							}
							capability = uiCapability;
							Log.v("CameraItem", "Capability:" + loginResid+ "," + streamCnt);
							// The reported value only becomes a frame rate when it lies in
							// 1..1000. For example, 25 calls notifyStartPlay(25), while 0 or 1500
							// leave playback untouched.
							if(uiVideoBpi >0&&uiVideoBpi<=1000)
								notifyStartPlay((int)uiVideoBpi);
						}
						break;
					case 6:
						p2ptransdk.P2PFrameGetData(nFrame, buffer.data, bytesRead );
						buffer.resetPosition();
						short nCurrentConnect =  buffer.readShort();
						short nMaxConnect =  buffer.readShort();
						// Posts current and maximum connection counts, then continues into
						// default, which only breaks.
						sendOnlineNums(nCurrentConnect, nMaxConnect, deviceId);
					default:
						break;
				}
				// Every group-0 frame is freed here, whatever its message.
				p2ptransdk.P2PReaderFreeFrame(nFrame);
				nResult = 1;
			}
			else
			{
				int nWholeBytesRead = p2ptransdk.P2PFrameGetLength(nFrame);
				int nWholeMsg = p2ptransdk.P2PFrameGetMsg(nFrame);
				// A new buffer of exactly the frame length is made per reply, so parsing never
				// uses the shared buffer.
				PacketReader wholeBuffer = new PacketReader(nWholeBytesRead);
				switch (nWholeMsg)
				{
					case 2001:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	String strSysVer = wholeBuffer.readStringAt(64);
		            	String strMcuVer = wholeBuffer.readStringAt(64);
		            	String strDevId = wholeBuffer.readStringAt(64);
		            	int totalSize = wholeBuffer.readInt();
		            	int leftSize = wholeBuffer.readInt();
		            	int battery = 0;
		            	// The three 64-byte strings and two ints before the battery field take
		            	// 3×64+2×4 = 200 bytes, so only frames of at least 204 bytes carry the
		            	// battery int; shorter ones report 0.
		            	if( nWholeBytesRead >= 204)
		            	{
		            		battery = wholeBuffer.readInt();
		            	}
		            	// Values are stored as text with units. For example, totalSize 512 becomes
		            	// "512 MB" and battery 80 becomes "80%".
		            	MyDeviceInfo.getInstance().setResult(""+strSysVer, ""+strMcuVer, ""+strDevId, ""+totalSize+" MB", ""+leftSize+" MB", ""+battery+"%");
		            	break;
		            case 2003:
		            	//replays
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	short status = wholeBuffer.readShort();
		            	short trackCount = wholeBuffer.readShort();
		            	// A track count outside 0..1000 skips parsing entirely; the frame is still
		            	// freed at the end of this branch.
		            	if( trackCount >= 0 && trackCount <= 1000 )
		            	{
		            	String strPath = wholeBuffer.readStringAt(24);
		            	ReplayListStore.ReplayRecord records[] = new ReplayListStore.ReplayRecord[trackCount];
		            	// An empty list posts none_sdcard when status is -1 and clears
		            	// m_ReplayNotice; otherwise it posts none_replay only while the notice
		            	// flag is set. This path frees the frame itself because it returns -1
		            	// directly.
		            	if( trackCount == 0 )
		            	{
		            		if (status == -1)
		            		{
		            				DeviceEvent event = new DeviceEvent("com.auvilink.none_sdcard");
		            				EventBus.getDefault().post(event);
		            				m_ReplayNotice = false;
		            		}
		            		else
		            		{
		            			if (m_ReplayNotice)
		            			{
		            				DeviceEvent event = new DeviceEvent("com.auvilink.none_replay");
		            				EventBus.getDefault().post(event);
		            			}
		            		}
		            		p2ptransdk.P2PReaderFreeFrame(nFrame);
		            		 return -1;
		            	}
		            	// The header takes 2+2+24 = 28 bytes and each record takes nine ints, or
		            	// 36 bytes, so 3 tracks need at least 136 bytes; shorter frames leave the
		            	// replay list unchanged.
		            	if( nWholeBytesRead < 28 + trackCount * 36 )
		            	{
		            		break;
		            	}
		            	for(int t = 0; t < trackCount; t++)
		            	{
		            		records[t] = new ReplayListStore.ReplayRecord();
	            			records[t].extraValues = new int[4];
	            			records[t].extraValues[0] = wholeBuffer.readInt();
	            			records[t].extraValues[1] = wholeBuffer.readInt();
	            			records[t].extraValues[2] = wholeBuffer.readInt();
	            			records[t].extraValues[3] = wholeBuffer.readInt();
		            		int nHLBeginTime = wholeBuffer.readInt();
		            		int nLLBeginTime = wholeBuffer.readInt();
		            		int nHLEndTime = wholeBuffer.readInt();
		            		int nLLEndTime = wholeBuffer.readInt();
		            		int nFileSize = wholeBuffer.readInt();
		            		int time[] = new int[7];
		            		// HL2Time converts each high/low int pair into the 7-int time array;
		            		// the same array is filled for the begin time and then for the end
		            		// time.
		            		p2ptransdk.HL2Time(nHLBeginTime, nLLBeginTime, time);
		            		records[t].beginTime = new ReplayListStore.RecordTime(time);
		            		p2ptransdk.HL2Time(nHLEndTime, nLLEndTime, time);
		            		records[t].endTime = new ReplayListStore.RecordTime(time);
		            		records[t].fileSize = nFileSize;
		            		
		            		Log.d("replay", "nHighBeginTime:"+nHLBeginTime);
		            	}

		            	// The store is updated before getreplay.success is posted, so listeners
		            	// see the new list.
		            	ReplayListStore.getInstance().updateReplayList(strPath, status, trackCount, records);

		            	 DeviceEvent event = new DeviceEvent("com.auvilink.getreplay.success");
			                 EventBus.getDefault().post(event);
		            	}

		            	break;
		            case 2005:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	// The wifi state is read, but the success event is posted whatever its
		            	// value.
		            	int nWifiState = wholeBuffer.readInt();
		            	DeviceEvent event = new DeviceEvent("com.auvilink.setwifi.success");
		                EventBus.getDefault().post(event);
		            	
		            	break;
		            case 2007:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	// Four shorts are read; uiMode 0, 1 and 2 pick the bpi2, bpi1 and bpi3
		            	// strings, and any other mode stores an empty label.
		            	int align = wholeBuffer.readShort();
		            	int uiMode = wholeBuffer.readShort();
		            	short uiVal = wholeBuffer.readShort();
		            	int uiOther = wholeBuffer.readShort();
		            	String strValue="";
		            	if(uiMode == 0)
		            	{
		            		strValue = m_context.getResources().getString(R.string.btn_video_bpi2);
		            	}
		            	else if(uiMode == 1)
		            	{
		            		strValue = m_context.getResources().getString(R.string.btn_video_bpi1);
		            	}
		            	else if(uiMode == 2)
		            	{
		            		strValue = m_context.getResources().getString(R.string.btn_video_bpi3);
		            	}
			            MyVideoDPI.getInstance().setResult(strValue, uiVal);
		            	break;
		            case 2009:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	// Cases 2009 to 2035 below share one pattern: read one int, skip it when
		            	// it is -1, and otherwise send it to the parent under its own what code
		            	// (1001–1008). For example, 2015 with value 1 sends what=1003, obj=1.
		            	int nSclFreq = wholeBuffer.readInt();
		            	if( nSclFreq != -1 )
		            	{
		            		sendIntMessage(1005, nSclFreq);
		            	}
		            	break;
		            case 2015:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int nLampMode =  wholeBuffer.readInt();
		            	if( nLampMode != -1 )
		            	{
		            		sendIntMessage(1003, nLampMode );
		            	}
		            	break;
		            case 2019:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int nTempOffset = wholeBuffer.readInt();
		            	if( nTempOffset != -1 )
		            	{
		            		sendIntMessage(1001, nTempOffset);
		            	}
		            	break;
		            case 2021:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int nMirror = wholeBuffer.readInt();
		            	if( nMirror != -1 )
		            	{
		            		sendIntMessage(1002, nMirror);
		            	}
		            	break;
		            case 2023:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int nFlip = wholeBuffer.readInt();
		            	if( nFlip != -1 )
		            	{
		            		sendIntMessage(1004, nFlip);
		            	}
		            	break;
		            case 2025:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	// One short is read, then two bytes; model 0, 1 and 2 map to the model3,
		            	// model2 and model1 strings in that order.
		            	int aligin = wholeBuffer.readShort();
		            	int uiModel = wholeBuffer.readByte();
		            	int nRecodeValue = wholeBuffer.readByte();
		            	String strFilpVal="";
		            	if(uiModel == 0)
		            	{
		            		strFilpVal = m_context.getResources().getString(R.string.btn_video_model3);
		            	}
		            	else if(uiModel == 1)
		            	{
		            		strFilpVal = m_context.getResources().getString(R.string.btn_video_model2);
		            	}
		            	else if(uiModel == 2)
		            	{
		            		strFilpVal = m_context.getResources().getString(R.string.btn_video_model1);
		            	}
		            	MyRecodeMode.getInstance().setResult(strFilpVal, nRecodeValue+"");
		            	break;
		            case 2027:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int nRecodeResult = wholeBuffer.readInt();
		            	if( nRecodeResult != -1 )
		            	{
		            		sendIntMessage(1006, nRecodeResult);
		            	}
		            	break;
		            case 2035:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int nSiblingVal = wholeBuffer.readInt();
		            	if( nSiblingVal != -1 )
		            	{
		            		sendIntMessage(1007, nSiblingVal);
		            	}
		            	break;
		            case 2031:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int nX = wholeBuffer.readInt();
		            	if( nX != -1 )
		            	{
		            		sendIntMessage(1008, nX);
		            	}
		            	break;
		            case 2033:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int aligin1 = wholeBuffer.readShort();
		            	int movFreq = wholeBuffer.readByte();
		            	int movSensy = wholeBuffer.readByte();
		            	String strMovFreq="";
		            	
		            	// Frequency 0..4 maps to the model3, low, middle, high and highest
		            	// strings; other values store an empty label next to the sensitivity byte.
		            	if(movFreq == 0)
		            	{
		            		strMovFreq = m_context.getResources().getString(R.string.btn_video_model3);
		            	}
		            	else if(movFreq == 1)
		            	{
		            		strMovFreq = m_context.getResources().getString(R.string.btn_low);
		            	}
		            	else if(movFreq == 2)
		            	{
		            		strMovFreq = m_context.getResources().getString(R.string.btn_middle);
		            	}
		            	else if(movFreq == 3)
		            	{
		            		strMovFreq = m_context.getResources().getString(R.string.btn_high);
		            	}
		            	else if(movFreq == 4)
		            	{
		            		strMovFreq = m_context.getResources().getString(R.string.btn_highest);
		            	}
		            	MyBodySensity.getInstance().setResult(strMovFreq, movSensy+"" );
		            	break;
		            case 2029:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int aligin2 = wholeBuffer.readShort();
		            	int movFreq1 = wholeBuffer.readByte();
		            	int movSensy1 = wholeBuffer.readByte();
		            	String strMovFreq1="";
		            	// Same layout as 2033, but values 1–3 use the "1"-suffixed strings.
		            	if(movFreq1 == 0)
		            	{
		            		strMovFreq1 = m_context.getResources().getString(R.string.btn_video_model3);
		            	}
		            	else if(movFreq1 == 1)
		            	{
		            		strMovFreq1 = m_context.getResources().getString(R.string.btn_low1);
		            	}
		            	else if(movFreq1 == 2)
		            	{
		            		strMovFreq1 = m_context.getResources().getString(R.string.btn_middle1);
		            	}
		            	else if(movFreq1 == 3)
		            	{
		            		strMovFreq1 = m_context.getResources().getString(R.string.btn_high1);
		            	}
		            	else if(movFreq1 == 4)
		            	{
		            		strMovFreq1 = m_context.getResources().getString(R.string.btn_highest);
		            	}
		            	MyMoveInfo.getInstance().setResult(strMovFreq1, movSensy1+"");
		            	break;
		            case 2017:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	int nGMTDiff = wholeBuffer.readInt();
		            	// The reply holds a GMT offset int followed by a 256-byte time-zone name.
		            	String szTimeZoneString = wholeBuffer.readStringAt(256);
		            	Log.d("CameraItem", "nGMTDiff" + nGMTDiff);
		            	Log.d("CameraItem", "szTimeZoneString" + szTimeZoneString);
		            	MyTimeZone.getInstance().setResult(nGMTDiff, szTimeZoneString);
		            	break;
		            case 2043:
		            	p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
		            	String ssid = wholeBuffer.readStringAt(32);
		            	// An empty SSID leaves MyDeviceWifi unchanged.
		            	if( !TextUtils.isEmpty(ssid) )
		            	{
		            		MyDeviceWifi.getInstance().setResult(ssid);
		            	}
		            	break;
					case 2061:
						p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
						// The reply int is forwarded under the key "result"; 2065 below does the
						// same for progress, and 2063 posts its event without reading any field.
						int val = wholeBuffer.readInt();
						DeviceEvent deviceEvent = new DeviceEvent("com.auvilink.update_device");
						Bundle bundle = new Bundle();
						bundle.putInt("result", val);
						deviceEvent.setExtras(bundle);
						EventBus.getDefault().post(deviceEvent);
						break;
					case 2063:
						p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
						 event = new DeviceEvent("com.prinero.update.response");
			             EventBus.getDefault().post(event);
						break;
					case 2065:
						p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
						int upgrade = wholeBuffer.readInt();
						DeviceEvent upProgress = new DeviceEvent("com.auvilink.update_device_progress");
						Bundle upBundle = new Bundle();
						upBundle.putInt("result", upgrade);
						upProgress.setExtras(upBundle);
						EventBus.getDefault().post(upProgress);
						break;
					case 2069:
						p2ptransdk.P2PFrameGetData(nFrame, wholeBuffer.data, nWholeBytesRead );
						// The single colour byte is widened into an int extra named "ledColor".
						byte ledColor = wholeBuffer.readByte();
						DeviceEvent ledProgress = new DeviceEvent("com.test.ledcolor");
						Bundle ledBundle = new Bundle();
						ledBundle.putInt("ledColor", ledColor);
						ledProgress.setExtras(ledBundle);
						EventBus.getDefault().post(ledProgress);
						break;
		            default:
		            	break;
				}
				// Every reply frame that reaches the end of the switch is freed here, including
				// unknown messages and too-short replay lists.
				p2ptransdk.P2PReaderFreeFrame(nFrame);
				nResult = 1;
			}
		}
		return nResult;
	}

	public void onStatus(int nMsg, final String strDataType1, final String strDataType2, final String strDataType3)
	{
	}

	/**
	 * Boxes the int into msg.obj; the parent must have been set by init(), or sendMessage is
	 * called on null.
	 */
	private void sendIntMessage( int nWhat, int nVal)
	{
		Message msg = new Message();
		msg.what = nWhat;
		msg.obj = nVal;
		m_Parent.sendMessage(msg);
	}
	/**
	 * The what field carries the connection state code (0, 1 or 2), and obj carries a MessageArg
	 * with the device id and success flag.
	 */
	public void sendStatusMessage(int nMsg, String deviceId, int nSuccess)
	{
		
		MessageArg args = new MessageArg();
		args.text = deviceId;
		args.value = nSuccess;
		
		Message mgs = new Message();
		mgs.what = nMsg;
		mgs.obj = args;
		m_Parent.sendMessage(mgs);
	}
	
	/**
	 * Polls until m_bThreadStop is set, sleeping 10 ms whenever readFrame() finds nothing or
	 * returns -1. Interrupts are swallowed, so only the flag ends the loop. Clearing m_bRun at the
	 * end tells disconnect() the thread is finished.
	 */
	@Override
	public void run() {
		int nTimeout = 10;
		while( !m_bThreadStop )
		{
			try {
				if( readFrame() <= 0 )
				{
					Thread.sleep(nTimeout);
				}	
			} catch (InterruptedException e) {
				// nothing
			}			
		}	
		m_bRun = false;
	}

	/**
	 * Fields change only when deviceId is non-empty; an empty id leaves everything, including the
	 * parent Handler, as before. It always returns 0.
	 */
	public int init(String deviceId, String name, String psd, Handler parent, String deviceType, boolean share, String sharedBy)
	{
		if( !TextUtils.isEmpty(deviceId) )
		{
			m_Parent = parent;
			this.deviceId = deviceId;
			this.name = name;
			this.password = psd;
			this.deviceType = deviceType;
			this.share = share;
			this.sharedBy = sharedBy;
		}
		return 0;
	}
	
	/**
	 * The server part is the text before the first '-'. For example, "host-abc" gives "host". A
	 * p2pServer without '-' makes indexOf return -1 and substring throw.
	 */
	public int wakeUp()
	{
		String serverIp = p2pServer.substring(0, p2pServer.indexOf("-"));
		return p2ptransdk.P2PWakeup(serverIp, deviceId);
	}
	
	/**
	 * Does nothing while already connected. Device type "1" is woken first. The reader is created
	 * before the client and search session because both are built on its handle. The flags are set
	 * before the thread starts so that run() enters its loop.
	 */
	public void connect(String deviceType)
	{
		if(m_bStop)
		{
			if(deviceType.equals("1"))
			{
				String serverIp = p2pServer.substring(0, p2pServer.indexOf("-"));
				p2ptransdk.P2PWakeup(serverIp, deviceId);
			}
			m_nReader = p2ptransdk.P2PCreateReader();
			m_nClient = p2ptransdk.P2PCreateClient(m_nReader, 100, 100, 6000, 6000);
			m_nSearch = p2ptransdk.P2PCreateSearchSession(m_nReader, deviceId);		
			String strPass = HexUtils.encrypt(password);
			int nError = p2ptransdk.P2PClientLogin(m_nClient, p2pServer, deviceId, "admin", strPass);

			m_streamManager.createReader();
			
			m_audioController.createReader();
			m_bStop = false;
			m_bRun = true;
			m_bThreadStop = false;
			m_thread = new Thread(this);
			m_thread.start();	
		}
	}
	/**
	 * Posts the connection counts with the device id in the online.nums event.
	 */
	private void sendOnlineNums(int nCurrentConnect, int nMaxConnect, String deviceId)
	{
		DeviceEvent event = new DeviceEvent("com.auvilink.online.nums");
		Bundle bundle = new Bundle();
		bundle.putInt("onlineNums", nCurrentConnect);
		bundle.putInt("maxNums", nMaxConnect);
		bundle.putString("deviceId", deviceId);
		event.setExtras(bundle);
		EventBus.getDefault().post(event);
	}
    public void onReset()
    {
    }

	/**
	 * Stops and joins the reader thread before anything native is freed, so readFrame() cannot
	 * touch a deleted reader. Objects are then released in reverse order of creation, with the
	 * reader last, and m_bStop returns to true so connect() can run again. It always returns 0.
	 */
	public int disconnect()
	{
		if( !m_bStop )
		{
			m_bThreadStop = true;
			try {
				m_thread.join();
				while( m_bRun && m_thread.isAlive() )
				{
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				
			}
			assert( m_nClient != 0 );
			m_streamManager.deleteReader();
			m_audioController.deleteReader();
			p2ptransdk.P2PClientLogout(m_nClient);
			p2ptransdk.P2PDeleteObject(m_nSearch);
			p2ptransdk.P2PDeleteObject(m_nClient);
			p2ptransdk.P2PDeleteObject(m_nReader);		
			m_bStop = true;
		}		
		return 0;
	}

	/**
	 * Stores the session key and secret for the package-level getters below; no other shown method
	 * reads them.
	 */
	int setSession(String strKey, String strSecret)
	{
		m_strSessionKey = strKey;
		m_strSessionSecret = strSecret;
		return 0;
	}
	
	String getSessionKey()
	{
		return m_strSessionKey;
	}
	
	String getSessionSecret()
	{
		return m_strSessionSecret;
	}
	
	
	/**
	 * Asks the native client to reconnect with the same 6000 values used at creation, but only
	 * after connect() has produced a client handle.
	 */
	public int reconnect()
	{
		if( m_nClient != 0 )
		{
			p2ptransdk.P2PClientReconnect(m_nClient, 6000, 6000);
		}
		
		return 0;
	}
	
	/**
	 * Returns 0 without starting anything before connect(); otherwise returns the stream manager's
	 * result for the session on this client.
	 */
	public int startVideo(int nChannel, int nProt, int nBand, StreamCallback decoder)
	{
		if( m_nClient == 0 )
		{
			return 0;
		}
		return m_streamManager.startSession(m_nClient, nChannel, nProt, nBand, decoder);
	}

	public int startVideoOnSurface(int nChannel, int nProt, int nBand, StreamCallback decoder, Surface surface)
	{
		if( m_nClient == 0 )
		{
			return 0;
		}
		return m_streamManager.startSessionWithSurface(m_nClient, nChannel, nProt, nBand, decoder, surface);
	}

	/**
	 * Stops the stream manager's session; the channel and protocol arguments are not used.
	 */
	public int stopVideo(int nChannel, int nProt)
	{
		return m_streamManager.stopSession();
	}

	/**
	 * Returns -1 until a login reply has set a non-zero capability, which is then passed to the
	 * intercom session.
	 */
	public int startIntercom(int nSession, int nCtrl, int nValue)
	{
		if( capability == 0 ) return -1;
		return m_intercomSender.startSession(m_nClient, nSession, nCtrl, capability, nValue);		
	}
	public int stopIntercom()
	{
		return m_intercomSender.stopSession();
	}
	/**
	 * Starts audio on the current client handle and always returns 0, whatever the controller
	 * reports.
	 */
	public int startAudio(int nChannel, int nProt, int nBand, StreamCallback decoder)
	{		
		m_audioController.startSession(m_nClient, nChannel, nProt, nBand, decoder);
		return 0;
	}
	
	public int stopAudio(int nChannel, int nStreamType)
	{
		m_audioController.stopSession();
		return 0;
	}

	/**
	 * Returns 1 without sending while disconnected; otherwise hands the command to the native
	 * client and returns 0.
	 */
	public int sendData(int cmd, int channel, byte[] data, int dataLength) {

		if( m_bStop ) return 1;
		p2ptransdk.P2PClientSend(m_nClient, cmd, channel, data, dataLength);
		return 0;
	}

	/**
	 * Writes four password ints, with zeros when pwdInfo is null, followed by channel and
	 * authority, then sends them as command 2036 on channel 100. A non-null pwdInfo needs at least
	 * four elements.
	 */
	int sendSettings(int[] pwdInfo, int channel, int authority)
	{
		PacketWriter settings = new PacketWriter(64);
		if( pwdInfo == null ) {
			settings.writeInt(0);
			settings.writeInt(0);
			settings.writeInt(0);
			settings.writeInt(0);
		}
		else {
			settings.writeInt(pwdInfo[0]);
			settings.writeInt(pwdInfo[1]);
			settings.writeInt(pwdInfo[2]);
			settings.writeInt(pwdInfo[3]);
		}

		settings.writeInt(channel);
		settings.writeInt(authority);

		sendData(2036, 100, settings.data, settings.position);
		return 0;
	}

	/**
	 * Both requests send only a command code on channel 100, with no payload; the replies arrive
	 * later through readFrame().
	 */
	int requestInfo()
	{
		sendData(2038, 100, null, 0);
		return 0;
	}

	int requestSettings()
	{
		sendData(2040, 100, null, 0);
		return 0;
	}


}
