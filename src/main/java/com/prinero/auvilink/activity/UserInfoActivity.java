/*
 * Shows the account screen and handles logout. Its rows open the photo, settings, password and
 * about screens. A logged-out user sees the visitor label instead of a name and loses the settings
 * and password rows. On logout the login flag is cleared, and when a push server address is stored
 * a UserInfoSendThread is started. connectSocket, sendCommand, writeBytes and closeSocket give
 * that thread a blocking TCP connection and a framed command format.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.DeviceUtils;
import com.prinero.auvilink.ddpush.CommandCodes;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Set;

public class UserInfoActivity extends BaseActivity {
	private PreferenceStore userManager;
	/**
	 * Filled by syncDevices right before it decides whether the send thread starts.
	 */
	Set<String> pushIps;
	String serverAddress;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_user_info);
	}

	@Override
	public void initData() {
		userManager = PreferenceStore.getInstance(this);
		serverAddress = DeviceUtils.getClientId(userManager, getApplicationContext());
	}

	@Override
	public void initViews() {
		PreferenceStore userPreferenceStore = PreferenceStore.getInstance(this);
		super.setHeader(1, getResources().getString(R.string.user_info), 0);
		((LinearLayout) this.findViewById(R.id.ll_device_photo)).setOnClickListener(this);
		LinearLayout settingRow = (LinearLayout) this.findViewById(R.id.ll_setting);
		settingRow.setOnClickListener(this);
		LinearLayout modifyPasswordRow = (LinearLayout) this.findViewById(R.id.ll_modify_psw);
		modifyPasswordRow.setOnClickListener(this);
		((LinearLayout) this.findViewById(R.id.ll_user_about)).setOnClickListener(this);
		((LinearLayout) this.findViewById(R.id.ll_shopping_mall)).setOnClickListener(this);
		TextView nicknameText = (TextView) this.findViewById(R.id.nickname);
		// The stored name is shown only when non-empty; the logged-out check below runs later and
		// replaces it with the visitor label.
		if (!TextUtils.isEmpty(userPreferenceStore.getUserName())) {
			nicknameText.setText(userPreferenceStore.getUserName());
		}
		((TextView) this.findViewById(R.id.exit_login)).setOnClickListener(this);
		if (!userPreferenceStore.isLoggedIn()) {
			nicknameText.setText(getResources().getString(R.string.visitor));
			settingRow.setVisibility(View.GONE);
			modifyPasswordRow.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		default:
			return;
		case R.id.common_header_left:
			finish();
			return;
		case R.id.ll_device_photo:
			startActivity(new Intent(this, PhotoActivity.class));
			return;
		case R.id.ll_setting:
			startActivity(new Intent(this, UserSettingActivity.class));
			return;
		case R.id.ll_modify_psw:
			startActivity(new Intent(this, ModifyPasswordActivity.class));
			return;
		case R.id.ll_user_about:
			startActivity(new Intent(this, AboutActivity.class));
			return;
		// Logout opens the login screen, broadcasts the logout action, then clears the login flag
		// and sets the refresh flag before syncDevices reads the push addresses; finish closes
		// this screen last.
		case R.id.exit_login:
			startActivity(new Intent(this, LoginActivity.class));
			sendBroadcast(new Intent("com.auvilink.loginout"));
			userManager.setLoggedIn(false);
			userManager.setRefresh(true);
			syncDevices();
			finish();
			return;
		}

	}

	private void syncDevices() {
		pushIps = userManager.getPushIps();
		// The send thread starts only when the single stored push address is non-empty or the
		// stored set has any entry; otherwise only a debug line is logged.
		if (!TextUtils.isEmpty(userManager.getPushIp()) || pushIps.size() != 0) {
			new UserInfoSendThread(this).start();
		} else {
			Log.d("debug", "debug:" + userManager.getPushIp());
		}
	}

	/**
	 * Frames a command as a magic byte, version byte 2, the command byte, a 16-character user id,
	 * a two-byte payload length and the payload, so 1+1+1+16+2 = 21 header bytes. Nothing is sent
	 * without a stored user id. The buffer fits only an id of at most 16 characters and a payload
	 * of one byte per character; otherwise a put throws, the catch prints it and nothing is
	 * written.
	 */
	void sendCommand(SocketChannel socket, int command, String payload) {
		StringBuffer prefix = new StringBuffer();
		String userId = userManager.getUserId();
		if (!TextUtils.isEmpty(userId)) {
			// left-pad the id with zeros to 16 characters
			if (userId.length() < 16) {
				// For example the id "4821" gets 16 - 4 = 12 zeros in front.
				for (int i = 0; i < 16 - userId.length(); i++) {
					prefix.append("0");
				}
			}
			prefix.append(userId);

			byte[] bId = prefix.toString().getBytes();
			try {
				// 21-byte header followed by the payload
				byte[] buff = new byte[payload.length() + 21];
				ByteBuffer.wrap(buff).put((byte) CommandCodes.headerMagic)
						.put((byte) 2)
						.put((byte) command).put(bId)
						.putShort((short) payload.length()).put(payload.getBytes());
				writeBytes(socket, buff);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * An empty ip falls back to the stored push address. Connects in blocking mode to port 9999
	 * and sets a 5000 ms read timeout after connecting. On any failure the half-opened channel is
	 * closed and null is returned, which writeBytes treats as nothing to send.
	 */
	final SocketChannel connectSocket(String ip) {
		SocketChannel sChannel = null;
		ip = TextUtils.isEmpty(ip)?userManager.getPushIp():ip;
		try {
			sChannel = SocketChannel.open();
			sChannel.configureBlocking(true);
			sChannel.socket().connect(
					new InetSocketAddress(ip, 9999));
			sChannel.socket().setSoTimeout(5000);
		} catch (Exception e) {
			e.printStackTrace();
			closeSocket(sChannel);
			sChannel = null;
		}
		return sChannel;
	}

	/**
	 * Closes the socket, then the channel; null is ignored and close errors are swallowed.
	 */
	void closeSocket(SocketChannel sChannel) {
		try {
			if (sChannel != null) {
				sChannel.socket().close();
				sChannel.close();
			}
		} catch (Exception e) {
		}
	}

	private void writeBytes(SocketChannel sChannel, byte[] buff)
			throws Exception {
		
		if (buff == null || sChannel == null || !sChannel.isOpen() || !sChannel.isConnected()) {
			return;
		}
		
		ByteBuffer buffer = ByteBuffer.wrap(buff);
		// One write call may write only part of the buffer, so writing repeats until every byte is
		// out.
		while (buffer.hasRemaining()) {
			sChannel.write(buffer);
		}
		sChannel.socket().getOutputStream().flush();
	}

}
