/*
 * Shares one device, named by the deviceUid intent extra, with another user given by phone number
 * or email, lists the users it is shared with and removes a share through a swipe menu. HTTP
 * requests go through HttpRequestAsyncTask and report back to callback objects built with this
 * activity. The activity can also open a blocking TCP connection to the device's push server on
 * worker threads and write fixed-layout binary commands built with ByteBuffer. openPushChannel
 * depends on selectedDevice being set first; without it no connection is made. A contact picker
 * can fill the number field.
 */
package com.prinero.auvilink.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinero.auvilink.adapter.SharedDeviceAdapter;
import com.prinero.auvilink.bean.SharedDevice;
import com.prinero.auvilink.bean.SharedDeviceResponse;
import com.prinero.auvilink.bean.SharedUnShareResponse;
import com.prinero.auvilink.common.util.AppUtil;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask.ResponseCallback;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.swipemenulistview.SwipeMenuListView;
import com.prinero.auvilink.utils.DeviceUtils;
import com.prinero.auvilink.utils.PasswordUtils;

import com.prinero.auvilink.ddpush.CommandCodes;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;

public class ShareActivity extends BaseActivity {

	/**
	 * Request code passed to the contact picker.
	 */
	private static final int REQUEST_CONTACT = 0x00;

	/**
	 * Values for Message.what handled by messageHandler.
	 */
	static final int MSG_UNFOLLOW_NOTICE = 1;
	static final int MSG_TOAST = 2;

	SwipeMenuListView sharedListView;
	private EditText nameInput;
	private EditText remarkInput;
	SharedDeviceAdapter deviceAdapter;
	List<SharedDevice> sharedDevices;
	SharedDevice selectedDevice;
	String deviceUid;
	int pushCommand;

	String targetUserId;
	private PreferenceStore userManager;

	private String contactName;

	int selectedPosition = -1;

	// 1 when a GCM id is stored, otherwise 2
	private int shareRole = 2;

	/**
	 * Becomes null after initData if the intent has no "pushIp" extra, which replaces this empty
	 * default.
	 */
	String pushIp = "";

	private ResponseCallback<SharedUnShareResponse> unshareCallback = new UnshareCallback(this);

	private ResponseCallback<SharedDeviceResponse> deviceListCallback = new LoadSharedDevicesCallback(this);

	private ResponseCallback<SharedUnShareResponse> shareCallback = new ShareCallback(this);

	Handler messageHandler = new ShareHandler(this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_share);

	}

	@Override
	public void initData() {
		// Set before fetchSharedDevices because that request reads the stored user id and
		// password.
		userManager = PreferenceStore.getInstance(this);
		deviceUid = getIntent().getStringExtra("deviceUid");
		pushIp = getIntent().getStringExtra("pushIp");
		fetchSharedDevices();
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.share), 0);
		sharedListView = (SwipeMenuListView) findViewById(R.id.shared_list);
		Button shareButton = (Button) findViewById(R.id.child_btn1);
		nameInput = (EditText) findViewById(R.id.share_name);
		remarkInput = (EditText) findViewById(R.id.share_remark);
		ImageView addressBookButton = (ImageView) findViewById(R.id.img_address_book);
		addressBookButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		setupSwipeMenu();
	}

	@Override
	public void initListeners() {

		// Decided once from the stored GCM id; sendCommand writes this value as the second byte of
		// every command.
		if (!TextUtils.isEmpty(userManager.getGcmId())) {
			shareRole = 1;
		} else {
			shareRole = 2;
		}

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_header_left:
			finish();
			break;
		case R.id.img_address_book:
			// Opens the system contact picker; the chosen contact comes back in onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
					REQUEST_CONTACT);
			break;
		case R.id.child_btn1:
			shareDevice();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is handled; a cancelled picker changes nothing.
		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			// 获取联系人
			Uri contactData = data.getData();
			// 查询
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			// Reads the first row of the picked contact.
			cursor.moveToFirst();
			// 获取名称
			contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			// 获取ID
			String contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
			// 获取联系方式
			Cursor phone = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId,
					null, null);
			// 循环遍历手机号码
			while (phone.moveToNext()) {
				// The field is overwritten on each pass, so a contact with two numbers leaves the
				// second one in the field.
				String strPhoneNumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));

				nameInput.setText(strPhoneNumber);
			}
			// Only this cursor is closed here; the managed cursor from managedQuery is left to the
			// activity.
			phone.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setupSwipeMenu() {
		// Rows get a delete menu through a creator object, and taps on its items go to
		// DeleteMenuItemClickListener.
		DeleteMenuCreator creator = new DeleteMenuCreator(this);
		// set creator
		sharedListView.setMenuCreator(creator);
		sharedListView.setOnMenuItemClickListener(new DeleteMenuItemClickListener(this));
		// set SwipeListener
		sharedListView.setOnSwipeListener(new SwipeListenerAdapter(this));

	}

	/**
	 * Converts with the screen density, and the cast drops the fraction; for example 90 dp at
	 * density 2.0 gives 180 px.
	 */
	int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Sends the owner's user id and password together with the user to remove. targetUserId is
	 * updated only for a non-empty userId, so an empty call keeps the previous value.
	 */
	final void requestUnshare(String userId) {
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
		task.execute(RequestFactory.getInstance().unshareDevice(this, deviceUid, userManager.getUserId(),
				userManager.getPassword(), userId));
		task.setResponseCallback(unshareCallback);

		if (!TextUtils.isEmpty(userId)) {
			this.targetUserId = userId;
		}
	}

	/**
	 * Requests the share list for deviceUid with the stored credentials; the reply goes to
	 * deviceListCallback.
	 */
	final void fetchSharedDevices() {
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
		task.execute(RequestFactory.getInstance().sharedDeviceList(this, deviceUid, userManager.getUserId(),
				userManager.getPassword()));
		task.setResponseCallback(deviceListCallback);
	}

	private void shareDevice() {
		// Spaces inside the input are removed as well, so "123 456 7890" becomes "1234567890"
		// before the checks run.
		final String input = nameInput.getText().toString().trim().replace(" ", "");
		final String remark = remarkInput.getText().toString().trim();
		// The order is number, then remark, then format, and each failure shows one toast and
		// returns.
		if (TextUtils.isEmpty(input)) {
			Toast.makeText(this, getResources().getString(R.string.hint_number), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(remark)) {
			Toast.makeText(this, getResources().getString(R.string.enter_remark), Toast.LENGTH_SHORT).show();
		} else {
			String authType = "";
			if (PasswordUtils.isEmail(input)) {
				authType = "email";
			} else if (PasswordUtils.isPhoneNumber(input)) {
				authType = "phone_no";
			} else {
				Toast.makeText(this, getResources().getString(R.string.check_username), 2000).show();
				return;
			}
			HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
			task.execute(RequestFactory.getInstance().shareDevice(this, deviceUid, userManager.getUserId(), input,
					userManager.getPassword(), authType, remark));
			task.setResponseCallback(shareCallback);
		}
	}

	final void startPushConnect() {
		// Each call starts a new thread, so the socket work stays off the calling thread.
		new ShareConnectThread(this).start();
	}

	final void startUnfollowNotice() {
		new ShareNotifyThread(this).start();
	}

	/**
	 * Packet layout: a magic byte, shareRole, cmd, destUId left-padded with '0' to 16 characters,
	 * a big-endian 2-byte length, then the deviceUid bytes, 21 + deviceUid.length() bytes in all.
	 * For example "12345" gets eleven zeros in front. An empty destUId sends nothing. A destUId
	 * longer than 16 characters, or multi-byte characters, makes ByteBuffer throw, and the catch
	 * drops the send.
	 */
	void sendCommand(SocketChannel ssc, int cmd, String destUId) {
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(destUId)) {
			if (destUId.length() < 16) {
				for (int i = 0; i < 16 - destUId.length(); i++) {
					sb.append("0");
				}
			}
			sb.append(destUId);
			destUId = sb.toString();
			try {
				byte[] bytes = new byte[21 + deviceUid.length()];
				ByteBuffer.wrap(bytes).put((byte) CommandCodes.headerMagic).put((byte) shareRole).put((byte) cmd)
						.put(destUId.getBytes()).putShort((short) deviceUid.length()).put(deviceUid.getBytes());
				writeBytes(ssc, bytes);
				logMessage("sendCmd:" + cmd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void sendShareInfo(SocketChannel ssc, String deviceId, int command, String userId) {
		// The language is checked with endsWith: "zh" gives 0, "en" gives 1, and any other
		// language keeps the default 0.
		String localLanguage = getResources().getConfiguration().locale.getLanguage();
		int languageCode = 0;
		if (localLanguage.endsWith("zh")) {
			languageCode = 0;
		} else if (localLanguage.endsWith("en")) {
			languageCode = 1;
		}

		StringBuffer sb = new StringBuffer();
		// Pads to 11 characters, so "12345" becomes six zeros followed by "12345"; a longer id is
		// left as it is.
		if (userId.length() < 11) {
			for (int i = 0; i < 11 - userId.length(); i++) {
				sb.append("0");
			}
		}
		sb.append(userId);
		userId = sb.toString();
		try {
			String androidId = DeviceUtils.getDeviceId(userManager, getApplicationContext());
			// The buffer is fixed at 50 bytes: 3 header bytes, deviceId, the 2-byte value 29, the
			// language byte, a zero byte, the AppUtil id bytes and the 11-byte user id. deviceId
			// plus the AppUtil bytes must therefore fit in 32 bytes; if they are larger,
			// ByteBuffer throws and the catch drops the send, and if they are smaller the tail
			// stays zero.
			byte[] bytes = new byte[18 + 32];
			ByteBuffer bbf = ByteBuffer.wrap(bytes);
			bbf.put((byte) CommandCodes.headerMagic).put((byte) 2).put((byte) command);
			bbf.put(deviceId.getBytes()).putShort((short) 29).put((byte) languageCode).put((byte) 0)
					.put(AppUtil.toDeviceIdBytes(androidId)).put(userId.getBytes());
			writeBytes(ssc, bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when selectedDevice is null, when the ip or port is missing (an empty ip falls
	 * back to the device's push server ip), or when connecting fails. The connect call blocks, so
	 * callers must not run it on the main thread.
	 */
	final SocketChannel openPushChannel(String ip) {
		SocketChannel ssc = null;
		logMessage("openTcp1");
		if (selectedDevice != null) {
			if (TextUtils.isEmpty(ip)) {
				ip = selectedDevice.getPushserver_ip();
			}
			int port = selectedDevice.getPush_port();
			Log.d("xm3", ip + "  " + port);
			if (!TextUtils.isEmpty(ip) && port != 0) {
				try {
					ssc = SocketChannel.open();
					ssc.configureBlocking(true);
					ssc.socket().connect(new InetSocketAddress(ip, port));
					// Sets a 10-second timeout on the socket after the connection is made.
					ssc.socket().setSoTimeout(10000);
					logMessage("openTcp2");
				} catch (Exception e) {
					e.printStackTrace();
					// A half-opened channel is closed before null is returned, so callers only
					// ever get a connected channel or null.
					closeChannel(ssc);
					ssc = null;
				}
			}
		}
		return ssc;
	}

	private void logMessage(String text) {
		Message msg = new Message();
		msg.what = MSG_TOAST;
		msg.obj = text;
	}

	/**
	 * Null-safe, and any exception during closing is swallowed so that cleanup cannot throw.
	 */
	void closeChannel(SocketChannel sc) {
		if (sc != null) {

			try {
				sc.socket().close();
				sc.close();

			} catch (Exception e) {
			}
		}
	}

	private void writeBytes(SocketChannel sc, byte[] bytes) throws Exception {
		// Returns without writing when there is no data or the channel is null, closed or not
		// connected.
		if (bytes == null || sc == null || sc != null && !sc.isOpen() || sc != null && !sc.isConnected()) {
			return;
		}
		ByteBuffer bbf = ByteBuffer.wrap(bytes);
		// A single write can send only part of the buffer, so the loop repeats until every byte is
		// out.
		while (bbf.hasRemaining()) {
			sc.write(bbf);
		}
		sc.socket().getOutputStream().flush();
	}

}
