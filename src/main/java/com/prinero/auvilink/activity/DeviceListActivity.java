/*
 * Shows the user's cameras and doorbells in a grid and handles the actions taken from it. A
 * logged-in user's list is fetched from the server through HttpRequestAsyncTask, and the responses
 * go to callback objects that each hold this activity. A visitor's list comes from
 * DBCenter.loadDevices instead. In both cases refreshList turns CameraManager's cameras into
 * DeviceInfo rows for DeviceListAdapter. Tapping a device opens an overlay panel in blurLayout;
 * its buttons come back to onClickEvent, which acts on selectedDevice. Status changes and EventBus
 * events redraw single cells through updateGridItem, while openTcpChannel and the packet builders
 * write binary commands to the push server; initData must run before initViews, which reads
 * userSession.
 */
package com.prinero.auvilink.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.prinero.auvilink.adapter.DeviceListAdapter;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.DeviceListInfoBean;
import com.prinero.auvilink.bean.DeviceState;
import com.prinero.auvilink.bean.EventNumBean;
import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.bean.HttpDeviceImageBean;
import com.prinero.auvilink.bean.HttpDeviceResponse;
import com.prinero.auvilink.bean.SharedDevice;
import com.prinero.auvilink.bean.SharedDeviceResponse;
import com.prinero.auvilink.bean.VerResponse;
import com.prinero.auvilink.ddpush.service.OnlineService;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.network.CameraItem;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DBCenter;
import com.prinero.auvilink.network.ReplayManager;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.common.util.AppUtil;
import com.prinero.auvilink.utils.AppUtils;
import com.prinero.auvilink.utils.BitmapUtils;
import com.prinero.auvilink.utils.DeviceUtils;
import com.prinero.auvilink.utils.ToastUtils;
import de.greenrobot.event.EventBus;
import com.prinero.auvilink.ddpush.CommandCodes;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * device list
 */
public class DeviceListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Static pointer to the most recently initialised activity; initData sets it to this.
     */
    public static DeviceListActivity instance = null;
    private GridView deviceGrid;
    DeviceListAdapter adapter;
    /**
     * Message codes for uiHandler (a DeviceListHandler). This class itself sends MSG_VIDEO_REPLAY,
     * MSG_HIDE_PANEL, MSG_EVENT_SETTING, MSG_SHOW_STATUS, MSG_SHARED_TO_YOU, MSG_UNSHARED and
     * MSG_DEVICE_UNBOUND.
     */
    static final int MSG_VIDEO_REPLAY = 0;
    static final int MSG_HIDE_PANEL = 1;
    static final int MSG_EVENT_SETTING = 2;
    static final int MSG_UPDATE_DEVICES = 3;
    static final int MSG_SHOW_STATUS = 4;
    static final int MSG_REFRESH_ITEM = 5;
    static final int MSG_SHARE = 6;
    static final int MSG_SHARED_TO_YOU = 7;
    static final int MSG_UNSHARED = 8;
    static final int MSG_UPLOAD_LIST_INFO = 9;
    static final int MSG_DEVICE_UNBOUND = 10;
    static final int MSG_TOAST = 11;
    private Calendar calendar = null;
    /**
     * Device of the last delete or removeLive request; requestDelete and requestRemoveLive
     * overwrite it on every call, so it holds only the newest request.
     */
    String currentUuid = "";
    /**
     * Device queued by setPendingDevice. startUnfollowNotice starts its thread only while this is
     * non-null.
     */
    DeviceInfo pendingInfo;
    /**
     * Server-side device rows. loadDeviceListFromDb replaces the list with a query result,
     * clearDeviceDb saves it, and isAllDevicesInList checks it against the stored id list.
     */
    List<HttpDeviceBean> httpDevices = new ArrayList<>();
    List<SharedDevice> sharedDevices;
    /**
     * Rebuilt by refreshList in CameraManager order. Its indexes are the grid positions that
     * indexOfDevice returns and updateGridItem expects.
     */
    List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
    /**
     * Overlay that holds the action panel. Its VISIBLE state is what every "panel is open" check
     * in this class tests.
     */
    LinearLayout blurLayout;
    private View panelView;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    /**
     * Time of the last back press that showed the exit toast. A second press within EXIT_INTERVAL
     * (2000 ms) finishes a visitor's session.
     */
    private long lastBackTime;
    private static final long EXIT_INTERVAL = 2000;
    private TextView headerLeftView;
    private ImageView headerRightIcon;
    private EditText oldPswEdit;
    private EditText newPswEdit;
    private EditText renewPswEdit;
    /**
     * Device whose panel was opened. Many click cases dereference it without a null check, so
     * selectAndShowPanel or setSelectedDevice must have set it first.
     */
    DeviceInfo selectedDevice;
    /**
     * Static screen capture made by the first showPanel call. Later panels reuse it until
     * onDestroy recycles it and sets it back to null.
     */
    static Bitmap blurBitmap;
    DbUtils lastImgDb;
    DbUtils eventNumDb;
    DbUtils eventDb;
    PreferenceStore userSession;
    private DbUtils deviceDb;
    /**
     * Latest status per uuid. applyStatus publishes the whole map to DeviceState after each
     * change.
     */
    private Map<String, Integer> deviceStatusMap;
    private EventBus eventBus;
    int lastListSize = 0;
    String paddedUserId;
    DeviceListInfoBean deviceListInfo;
    Map<String, String> deviceNameMap = new HashMap<>();
    /**
     * Flag read and written only through isSharing and setSharing.
     */
    private boolean ready = false;
    private AppConst appConst;
    private ListView deviceList;
    /**
     * Set to 1 in initData when a push registration id is stored, otherwise 2. sendCommand uses it
     * to choose the packet layout and as the packet's mode byte.
     */
    private int loginMode = 2;
    Set<String> pushServerIps = new HashSet<>();
    Set<String> lastPushServerIps = new HashSet<>();

    /**
     * Address used by downloadUpdate, which shows a toast and stops while it is empty.
     */
    String updateUrl = "";
    /**
     * Tells which kind of delete request requestDelete last sent: true for a shared device, false
     * for an owned one.
     */
    boolean deletingShared = false;
    boolean isRefreshing = false;
    boolean pendingUpdate = false;
    /**
     * Each callback holds this activity. It is created once and reused for every request of its
     * kind.
     */
    private HttpRequestAsyncTask.ResponseCallback<BaseResponse> removeLiveCallback = new DeviceListRemoveCallback(this);
    private HttpRequestAsyncTask.ResponseCallback<BaseResponse> deleteCallback = new DeviceListDeleteCallback(this);

    private HttpRequestAsyncTask.ResponseCallback<SharedDeviceResponse> shareListCallback = new DeviceListSharedCallback(this);

    private HttpRequestAsyncTask.ResponseCallback<HttpDeviceResponse> deviceListCallback = new DeviceListCallback(this);

    SwipeRefreshLayout refreshLayout;

    @Override
    public void initLayout() {
        System.gc();
        setContentView(R.layout.activity_device);
    }

    @Override
    public void initData() {
        instance = this;
        deviceStatusMap = new HashMap<>();
        appConst = AppConst.getInstance();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.auvilink.updateState");
        filter.addAction("com.auvilink.loginout");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // stateReceiver listens for state updates, logout, system-dialog closing and connectivity
        // changes until onDestroy unregisters it.
        registerReceiver(stateReceiver, filter);

        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.translate_bottom_in);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.translate_bottom_out);
        userSession = PreferenceStore.getInstance(this);

        // getDeviceImageUrl reads lastimg and getEventNum reads eventNum; each database is opened
        // by name.
        lastImgDb = DbUtils.create(this, "lastimg");
        eventNumDb = DbUtils.create(this, "eventNum");
        eventDb = DbUtils.create(this, "event");
        EventBus.getDefault().register(this);

        // left-pad the user id with zeros to 11 characters
        String s = userSession.getUserId();
        StringBuffer sb = new StringBuffer();
        // An id of 11 or more characters gets no zeros; "4721" becomes "00000004721".
        if (s.length() < 11) {
            for (int i = 0; i < 11 - s.length(); i++) {
                sb.append("0");
            }
        }
        sb.append(s);
        paddedUserId = sb.toString();

        new Intent(getApplicationContext(), OnlineService.class);
        DeviceUtils.getPushId(userSession, getApplicationContext());

        // Any non-empty stored push registration id selects the variable-length loginMode 1
        // packets.
        if (!TextUtils.isEmpty(userSession.getPushRegId())) {
            loginMode = 1;
        } else {
            loginMode = 2;
        }
    }

    @Override
    public void initViews() {
        headerLeftView = (TextView) findViewById(R.id.common_header_left);
        headerLeftView.setOnClickListener(this);
        headerRightIcon = (ImageView) findViewById(R.id.common_header_right);
        headerRightIcon.setOnClickListener(this);
        headerRightIcon.setVisibility(View.VISIBLE);

        deviceGrid = (GridView) findViewById(R.id.list_device);
        adapter = new DeviceListAdapter(DeviceListActivity.this);
        ImageView addButton = (ImageView) findViewById(R.id.add_device);
        addButton.setOnClickListener(this);
        deviceGrid.setAdapter(adapter);

        blurLayout = (LinearLayout) findViewById(R.id.ll_blur);
        blurLayout.setOnClickListener(this);

        if(userSession.isLogin()) {
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
    }

    @Override
    public void initListeners() {
        // Creates the calendar, does the first list load, checks for an app update, starts
        // OnlineService and broadcasts a client reset.
        calendar = Calendar.getInstance();

        // The first fetch happens here only while no list has been loaded; onResume covers later
        // fetches. A visitor's devices come from the phone's own store.
        if(!userSession.isDeviceListChanged()) {
            refreshDeviceList();
        }
        if(!userSession.isLogin()) {
            DBCenter.getInstance().loadDevices();
        }
        checkUpdate();

        Intent intent = new Intent(getApplicationContext(), OnlineService.class);
        getApplicationContext().startService(intent);

        // Sends the com.auvilink.resetclient broadcast right after OnlineService is started.
        broadcastReset();
    }

    @Override
    public void onClickEvent(View view) {
        String strUUID = null;
        if(selectedDevice != null) {
            strUUID = selectedDevice.strUUID;
        }
        switch (view.getId()) {
            // A tap on the dimmed overlay outside the panel closes it.
            case R.id.ll_blur:
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                }
                break;
            case R.id.common_header_left:
                Intent liveIntent = new Intent(this, DeviceLiveListActivity.class);
                startActivity(liveIntent);
                break;
            case R.id.common_header_right:
                Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
                startActivity(userInfoIntent);
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                }
                break;
            case R.id.add_device:
                if(userSession.isLogin()) {
                    showPanel(null, R.layout.child_add_device);
                } else {
                    Intent addDeviceIntent = new Intent(this, AddDeviceActivity.class);
                    startActivity(addDeviceIntent);
                }
                break;
            // Confirm button of the password panel: changePassword validates both fields and
            // applies the new password to selectedDevice.
            case R.id.child_btn1:
                changePassword(selectedDevice.strUUID, selectedDevice.deviceType);
                break;
            case R.id.child_btn2:
                uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                break;
            case R.id.event_reconnect:
                // For a doorbell (type "1") reconnect only closes the panel. Other devices are
                // reconnected and the panel closes 300 ms later; hidePanel removes any
                // MSG_HIDE_PANEL still queued.
                if(selectedDevice.deviceType.equals("1")) {
                    uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                } else {
                    if (!TextUtils.isEmpty(strUUID)) {
                        CameraManager.reconnectCamera(strUUID);
                    }
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, 300);
                }
                break;
            case R.id.event_share:
                openShare();
                break;
            case R.id.event_check_event:
                openEventList();
                break;
            case R.id.event_history:
                // A doorbell opens replay directly with type "1". Other devices must have status 1
                // and go through MSG_VIDEO_REPLAY, otherwise a not-connected toast is shown.
                if(selectedDevice.deviceType.equals("1")) {
                    Intent intent = new Intent(this, VideoReplayActivity.class);
                    intent.putExtra("deviceId", selectedDevice.strUUID);
                    intent.putExtra("deviceType", "1");
                    startActivity(intent);
                }else if(selectedDevice.status == 1) {
                    uiHandler.sendEmptyMessage(MSG_VIDEO_REPLAY);
                } else {
                    Toast.makeText(this,getResources().getString(R.string.device_unconnect), Toast.LENGTH_SHORT).show();
                }
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                }
                break;
            case R.id.event_setting:
                // Settings are refused for shared devices and for visitors. Otherwise a doorbell
                // always opens them, and any other device must have status 1.
                if(selectedDevice.isShare || !userSession.isLogin()){
                    Toast.makeText(this,getResources().getString(R.string.no_permission_setting), Toast.LENGTH_SHORT).show();
                } else {
                    if(selectedDevice.deviceType.equals("1")) {
                        uiHandler.sendEmptyMessage(MSG_EVENT_SETTING);
                    } else if(selectedDevice.status == 1){
                        uiHandler.sendEmptyMessage(MSG_EVENT_SETTING);
                    } else {
                        Toast.makeText(this,getResources().getString(R.string.device_unconnect), Toast.LENGTH_SHORT).show();
                    }
                    if (blurLayout.getVisibility() == View.VISIBLE) {
                        uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                    }
                }
                break;
            case R.id.event_delete:
                if (selectedDevice != null) {
                    showDeleteDialog();
                }
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                }
                break;
            case R.id.event_add_live:
                // live_broadcast 0 means not live. Only an owned camera (type "0") can start a
                // live broadcast; shared devices and doorbells get a toast.
                if(selectedDevice.live_broadcast == 0) {
                    if(selectedDevice.isShare) {
                        ToastUtils.show(DeviceListActivity.this, getResources().getString(R.string.no_permission_live));
                    } else {
                        if(selectedDevice.deviceType.equals("0")) {
                            Intent addLiveIntent = new Intent(this, AddLiveActivity.class);
                            addLiveIntent.putExtra("deviceId", selectedDevice.strUUID);
                            startActivity(addLiveIntent);
                        } else {
                            ToastUtils.show(DeviceListActivity.this, getResources().getString(R.string.doorbell_cannot_live));
                        }
                    }
                } else {
                        ToastUtils.show(DeviceListActivity.this, getResources().getString(R.string.device_living));
                }
                break;
            case R.id.event_remove_live:
                // Removing live is offered only when live_broadcast is non-zero, and it asks for
                // confirmation first.
                if(selectedDevice.live_broadcast == 0) {
                    ToastUtils.show(DeviceListActivity.this, getResources().getString(R.string.device_not_living));
                } else {
                    if (selectedDevice != null) {
                        showRemoveLiveDialog();
                    }
                    if (blurLayout.getVisibility() == View.VISIBLE) {
                        uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                    }
                }
                break;
            case R.id.add_camera:
                // Stores the chosen type in the session, "0" here and "1" for add_bell, before
                // AddCheckTypeActivity starts.
                userSession.setDeviceType("0");
                Intent addCameraIntent = new Intent(this, AddCheckTypeActivity.class);
                startActivity(addCameraIntent);
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                }
                break;
            case R.id.add_bell:
                userSession.setDeviceType("1");
                Intent addBellIntent = new Intent(this, AddCheckTypeActivity.class);
                startActivity(addBellIntent);
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                }
                break;
            default:
                break;
        }
    }

    public void openEventList() {
        // Visitors cannot open the event list. The panel closes in both branches.
        if(userSession.isLogin()) {
            Intent eventIntent = new Intent(this, EventListActivity.class);
            eventIntent.putExtra("deviceId", selectedDevice.strUUID);
            eventIntent.putExtra("deviceState", selectedDevice.status);
            eventIntent.putExtra("deviceType", selectedDevice.deviceType);
            startActivity(eventIntent);
        }  else {
            ToastUtils.show(DeviceListActivity.this, getResources().getString(R.string.no_permission_checkevent));
        }
        if (blurLayout.getVisibility() == View.VISIBLE) {
            uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
        }
    }

    /**
     * Does nothing unless a device with a non-empty uuid is selected. ReplayManager is prepared
     * with 0 and the uuid before VideoReplayActivity starts with type "0".
     */
    public void openVideoReplay() {
        if(selectedDevice != null) {
            if(!TextUtils.isEmpty(selectedDevice.strUUID)) {
                ReplayManager.getInstance().prepare(0, selectedDevice.strUUID);
                Intent intent = new Intent(this, VideoReplayActivity.class);
                intent.putExtra("deviceId", selectedDevice.strUUID);
                intent.putExtra("deviceType", "0");
                startActivity(intent);
            }
        }
    }

    public void openShare() {
        // Shared devices are checked before visitor status, so a visitor looking at a shared
        // device gets the no-permission message.
        if (selectedDevice.isShare) {
            Toast.makeText(this,getResources().getString(R.string.no_permission_share), Toast.LENGTH_SHORT).show();
        } else if (!userSession.isLogin()) {
            Toast.makeText(this,getResources().getString(R.string.visitor_cannot_share), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(this, ShareActivity.class);
            shareIntent.putExtra("deviceUid", selectedDevice.strUUID);
            startActivity(shareIntent);
            if (blurLayout.getVisibility() == View.VISIBLE) {
                uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
            }
        }
    }

    /**
     * Both fields must be non-empty and equal. On success the new password is stored on the camera
     * item and in DBCenter, and the camera is rebuilt with the same name, type and share data.
     */
    private void changePassword(String uuid, String deviceType) {
        String newPsw = newPswEdit.getText().toString().trim();
        String renewPsw = renewPswEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPsw)) {
            Toast.makeText(this,getResources().getString(R.string.edit_new_userpsw), 2000).show();
        } else if (TextUtils.isEmpty(renewPsw)) {
            Toast.makeText(this,getResources().getString(R.string.hint_new_psw_again), 2000).show();
        } else if (!newPsw.equals(renewPsw)) {
            Toast.makeText(this,getResources().getString(R.string.password_different), 2000).show();
        } else {
            CameraItem item = CameraManager.getCameraByUuid(uuid);
            item.setPassword(newPsw);
            DBCenter.getInstance().updatePassword(uuid, newPsw);
            CameraManager.removeCamera(uuid);
            // p2pServer is assigned right before addCamera, the same order loadDeviceListFromDb
            // uses for each device.
            CameraManager.p2pServer = item.getP2pServer();
            CameraManager.addCamera(uuid, item.getName(), newPsw, deviceType, item.isShare(), item.getShareBy());
            uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
            // refreshList rebuilds every DeviceInfo, so the row picks up the new password from
            // CameraManager.
            refreshList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setColumnCount(int columnCount) {
        deviceGrid.setNumColumns(columnCount);
    }

    /**
     * Confirming goes to DeviceDeleteClickListener; cancel uses a listener that holds this
     * activity.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                // 设置对话框图标
                .setTitle(getText(R.string.tips_warning))
                // 设置对话框标题
                .setMessage(getText(R.string.tips_remove_camera_confirm))
                .setPositiveButton(getText(R.string.string_ensure),
                        new DeviceDeleteClickListener(this))
                .setNegativeButton(getText(R.string.string_cancel),
                        new EmptyDialogClickListener(this)).show();
    }
    /**
     * Confirming goes to DeviceListConfirmListener, which receives this activity.
     */
    private void showRemoveLiveDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                // 设置对话框图标
                .setTitle(getText(R.string.tips_warning))
                // 设置对话框标题
                .setMessage(getText(R.string.tips_remove_live))
                .setPositiveButton(getText(R.string.string_ensure),
                        new DeviceListConfirmListener(this))
                .setNegativeButton(getText(R.string.string_cancel),
                        new DeviceListNoopListener(this)).show();
    }
    @Override
    protected void onResume() {
        super.onResume();

        if (userSession.isDeviceListChanged() && userSession.isLogin()) {
            refreshDeviceList();
        } else {
            refreshList();
        }

        Log.d("xm1", "devicelistactivity+onresume()");
    }

    /**
     * Returns the stored image address for uuid, or "" when no row exists or the query throws.
     */
    private String getDeviceImageUrl(String uuid) {
        String decodeImage = "";
        try {
            HttpDeviceImageBean httpDeviceBean = lastImgDb.findFirst(
                    Selector.from(HttpDeviceImageBean.class).where("deviceId", "==", uuid));
            if (httpDeviceBean == null) {
                decodeImage = "";
            } else {
                decodeImage = httpDeviceBean.getImageUrl();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return decodeImage;
    }



    /**
     * Does nothing for visitors, so their lists are only ever rebuilt locally.
     */
    final void refreshDeviceList() {
        if(userSession.isLogin()) {
            requestDeviceListInfo(userSession.getAccount(), userSession.getUserId(), userSession.getToken());
        }
    }

    /**
     * Sends a delete request for uuid. Shared devices go through deleteSharedDevice and owned ones
     * through deleteDevice. currentUuid and deletingShared record which request was sent for which
     * device, and deleteCallback gets the response.
     */
    private void requestDelete(String uuid, boolean isShared) {
        currentUuid = uuid;
        HttpRequestAsyncTask myTask = new HttpRequestAsyncTask(this);
        if(isShared) {
            this.deletingShared = true;
            myTask.execute(RequestFactory.getInstance().deleteSharedDevice(this, uuid, userSession.getUserId(), userSession.getToken()));
        } else {
            this.deletingShared = false;
            myTask.execute(RequestFactory.getInstance().deleteDevice(this, uuid, userSession.getUserId(), userSession.getToken()));
        }
        myTask.setCallback(deleteCallback);
    }

    /**
     * Sends a removeLive request for uuid; the response goes to removeLiveCallback.
     */
    final void requestRemoveLive(String uuid) {
        currentUuid = uuid;
        HttpRequestAsyncTask myTask = new HttpRequestAsyncTask(this);
        myTask.execute(RequestFactory.getInstance().removeLive(this, uuid, userSession.getUserId(), userSession.getToken()));
        myTask.setCallback(removeLiveCallback);
    }

    /**
     * 获取设备列表
     */
    private void requestDeviceListInfo(String account, String userId, String token) {
        Log.d("DeviceListActivity", "time:" + System.currentTimeMillis());
        HttpRequestAsyncTask myTask = new HttpRequestAsyncTask(this);
        myTask.execute(RequestFactory.getInstance().getDeviceList(this, account, userId, token));
        myTask.setCallback(deviceListCallback);
        Log.d("savebmp", "requestDeviceList");
    }

    /**
     * Asks the server which users share uuid, using the session's user id and token;
     * shareListCallback gets the reply.
     */
    final void requestSharedDevices(String uuid) {
        HttpRequestAsyncTask myTask = new HttpRequestAsyncTask(this);
        myTask.execute(RequestFactory.getInstance().getSharedUsers(this, uuid,
                userSession.getUserId(), userSession.getToken()));
        myTask.setCallback(shareListCallback);
    }

    /**
     * An empty ip falls back to the stored push server ip, and port 0 stores 9999 and reads it
     * back. Returns null when no ip is known or the connect fails; a half-opened channel is closed
     * first.
     */
    SocketChannel openTcpChannel(String ip, int port) {
        SocketChannel socketChannel = null;
        if(TextUtils.isEmpty(ip)) {
            ip = userSession.getPushServerIp();
        }
        if (!TextUtils.isEmpty(ip)) {
            if (port == 0) {
                userSession.setPushServerPort(9999);
                port = userSession.getPushServerPort();
            }
            buildLogMessage("openTcp1" + ip);
            SocketChannel openedChannel = null;
            try {
                openedChannel = SocketChannel.open();
                openedChannel.configureBlocking(true);
                openedChannel.socket().connect(
                        new InetSocketAddress(ip, port));
                // The 10000 ms timeout applies to blocking reads on the socket, not to the connect
                // above.
                openedChannel.socket().setSoTimeout(10000);
                buildLogMessage("openTcp2");
                socketChannel = openedChannel;
            } catch (Exception e) {
                e.printStackTrace();
                closeChannel(openedChannel);
            }
        }
        return socketChannel;
    }

    void closeChannel(SocketChannel socketChannel) {
        if (null != socketChannel) {
            try {
                socketChannel.socket().close();
                socketChannel.close();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * The language code is 0 by default and 1 for a locale language ending in "en". "zh" gives 0,
     * "en" gives 1 and "fr" gives 0. Any exception while building or writing is only printed.
     */
    final void sendCommand(SocketChannel socketChannel, String deviceId, int command, String userId) {
        byte[] cmdBytes = null;
        buildLogMessage("cmd:" + command);
        Log.d("debug", "cmd:" + command);
        String language = getResources().getConfiguration().locale
                .getLanguage();
        int lang = 0;
        if (!language.endsWith("zh")) {
            if (language.endsWith("en")) {
                lang = 1;
            }
        }
        try {
            if (loginMode == 1) {
                String xmPushResult = DeviceUtils.getPushId(userSession, getApplicationContext());
                // The loginMode 1 packet is a 23-byte header (magic, mode, command, 16-byte
                // device id, 2-byte length, language, zero byte) followed by the push id and
                // the 11-byte user id. With a 20-character push id the array is 54 bytes, and any
                // bytes not written stay zero.
                cmdBytes = new byte[34  + xmPushResult.length()];
                // Caps the packet at 500 bytes; a push id longer than 466 characters returns
                // without sending anything.
                if(cmdBytes.length >500) {
                    return;
                }
                ByteBuffer buffer = ByteBuffer.wrap(cmdBytes);
                buffer.put((byte) CommandCodes.headerMagic);
                buffer.put((byte) loginMode);
                buffer.put((byte) command);
                buffer.put(deviceId.getBytes());
                // The length counts the bytes after the length field: language, zero byte, push id
                // and 11-byte user id. A 20-character push id gives 2 + 20 + 11 = 33.
                buffer.putShort((short) (13 + xmPushResult.length()));
                buffer.put((byte) lang);
                buffer.put((byte) 0);
                buffer.put(xmPushResult.getBytes());
                buffer.put(userId.getBytes());
                writeBytes(socketChannel, cmdBytes);
            } else {
                String xmPushResult = DeviceUtils.getPushId(userSession, getApplicationContext());
                // The loginMode 2 packet always has 50 bytes and a length field of 29, whatever
                // the push id is. If the header, the converted push id and the user id need
                // more than 50 bytes, ByteBuffer throws BufferOverflowException. The catch below
                // logs it and nothing is written.
                cmdBytes = new byte[50];
                ByteBuffer buffer = ByteBuffer.wrap(cmdBytes);
                buffer.put((byte) CommandCodes.headerMagic);
                buffer.put((byte) loginMode);
                buffer.put((byte) command);
                buffer.put(deviceId.getBytes());
                // 29 is the 50-byte packet minus the 21 bytes up to and including this field (3
                // header bytes, 16-byte device id, 2 length bytes).
                buffer.putShort((short) 29);
                buffer.put((byte) lang);
                buffer.put((byte) 0);
                buffer.put(AppUtil.toDeviceIdBytes(xmPushResult));
                buffer.put(userId.getBytes());
                writeBytes(socketChannel, cmdBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The share thread starts first. setPendingDevice then records selectedDevice and sends its
     * delete request while the thread runs on its own.
     */
    final void unshareAndDelete() {
        new DeviceListShareThread(this).start();
        setPendingDevice(selectedDevice);
    }

    /**
     * An empty userId sends nothing. The mode byte is fixed at 1 here, unlike sendCommand.
     */
    void sendUuidCommand(SocketChannel socketChannel, int command, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            StringBuffer sb = new StringBuffer();
            // Pads the user id with zeros to 16 characters, so "1234" becomes "0000000000001234".
            if (userId.length() < 16) {
                for (int i = 0; i < 16 - userId.length(); i++) {
                    sb.append("0");
                }
            }
            sb.append(userId);
            String paddedId = sb.toString();
            try {
                // 37 bytes = 3 header bytes + 16-byte padded user id + 2 length bytes + 16 bytes of
                // the selected device's UUID.
                byte[] bytes = new byte[37];
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                buffer.put((byte) CommandCodes.headerMagic);
                buffer.put((byte) 1);
                buffer.put((byte) command);
                buffer.put(paddedId.getBytes());
                // Big-endian length 16, for the 16 UUID bytes that follow.
                buffer.put((byte) 0);
                buffer.put((byte) 16);
                // This writes selectedDevice's UUID, not the user id, so selectedDevice must
                // be set before calling. A UUID of more than 16 bytes overflows the buffer and
                // nothing is sent.
                buffer.put(selectedDevice.getStrUUID().getBytes());
                writeBytes(socketChannel, bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void writeBytes(SocketChannel socketChannel, byte[] bytes)
            throws Exception {
        // Returns silently for a null array or a channel that is closed or not connected, so
        // callers cannot tell whether bytes went out.
        if (bytes == null || socketChannel == null || !socketChannel.isOpen() || !socketChannel.isConnected()) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // write may send only part of the buffer, so the loop repeats until nothing remains.
        while (buffer.hasRemaining()) {
            socketChannel.write(buffer);
        }
        socketChannel.socket().getOutputStream().flush();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (blurLayout.getVisibility() == View.VISIBLE) {
                uiHandler.sendEmptyMessage(MSG_HIDE_PANEL);
                return true;
            }
            if(userSession.isLogin()) {
                moveTaskToBack(true);
            } else {
                if (System.currentTimeMillis() - lastBackTime > EXIT_INTERVAL) {
                    Toast.makeText(this,getResources().getString(R.string.enter_again_logout), Toast.LENGTH_SHORT).show();
                    lastBackTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the adapter and deviceInfos, then adds one DeviceInfo per camera in index order,
     * reading each event count and last image from the databases. MSG_SHOW_STATUS follows 200 ms
     * after the adapter is notified.
     */
    final void refreshList() {
        Log.d("savebmp", "initData()");
        int count = CameraManager.getCameraCount();
        adapter.clearDevices();
        deviceInfos.clear();
        for (int i = 0; i < count; i++) {
            CameraItem item = CameraManager.getCamera(i);
            DeviceInfo info = new DeviceInfo();
            info.clientType = item.getClientType();
            info.devicePsw = item.getPassword();
            info.deviceType = item.getDeviceType();
            info.isShare = item.isShare();
            info.shareBy = item.getShareBy();
            info.status = item.getStatus();
            info.strCameraName = item.getName();
            info.strUUID = item.getUuid();
            info.live_broadcast = item.getLiveBroadcast();
            info.setEventNums(getEventNum(item.getUuid()));
            info.setLastBmp(getDeviceImageUrl(item.getUuid()));
            info.setPushIp(item.getPushIp());
            info.setFunctions(item.getFunctions());
            deviceInfos.add(info);
        }
        adapter.setDeviceList(deviceInfos);
        adapter.notifyDataSetChanged();
        uiHandler.sendEmptyMessageDelayed(MSG_SHOW_STATUS, 200);
    }

    final void broadcastReset() {
        Intent intent = new Intent("com.auvilink.resetclient");
        sendBroadcast(intent);
    }

    /**
     * Linear search that returns the first row with this uuid, or null.
     */
    public DeviceInfo findDevice(String uuid) {
        int count = deviceInfos.size();
        for (int i = 0; i < count; i++) {
            if (uuid.equals(deviceInfos.get(i).strUUID)) {
                return deviceInfos.get(i);
            }
        }
        return null;
    }

    /**
     * Same search as findDevice, but returns the position, or -1 when absent.
     */
    public int indexOfDevice(String uuid) {
        int count = deviceInfos.size();

        for (int i = 0; i < count; i++) {
            if (uuid.equals(deviceInfos.get(i).strUUID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * State 0 passes the client type on, states 1 and 2 always pass 0, and any other state is
     * ignored.
     */
    public void onDeviceStatus(String uuid, int state, int clientType) {
        switch (state) {
            case 0:
                applyStatus(uuid, 0, clientType);
                break;
            case 1:
                applyStatus(uuid, 1, 0);
                break;
            case 2:
                applyStatus(uuid, 2, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Always returns 0. Nothing happens before the adapter exists. For an unknown uuid the index
     * is -1, which updateGridItem skips because -1 minus the first visible position is negative.
     */
    private int applyStatus(String uuid, int nStatus, int clientType) {
        if (null != adapter) {
            deviceStatusMap.put(uuid, nStatus);
            DeviceState.getInstance().setResult(deviceStatusMap);
            DeviceInfo dv = findDevice(uuid);
            if (dv != null) {
                dv.setStatus(nStatus);
            }
            int index = indexOfDevice(uuid);
            Log.d("xm", "strID:" + uuid + "  nStatus:" + nStatus + "  index:" + index);
            updateGridItem(index, 0);
        }
        return 0;
    }

    /**
     * A null device is ignored. Otherwise it is remembered and a delete request goes out:
     * deleteSharedDevice for a shared device, deleteDevice for an owned one. Always returns 0.
     */
    int setPendingDevice(DeviceInfo pendingDevice) {
        if (pendingDevice != null) {
            pendingInfo = pendingDevice;
            requestDelete(pendingDevice.strUUID, pendingDevice.isShare);
        }
        return 0;
    }

    private void showPanel(DeviceInfo hintDevInfo, int layoutId) {
        // The capture is made only once while the static bitmap is null, so later panels reuse the
        // first screenshot.
        if (blurBitmap == null) {
            blurBitmap = BitmapUtils.captureScreen(this);
        }

        blurLayout.getViewTreeObserver().addOnPreDrawListener(
                new DeviceListPreDrawListener(this));
        panelView = LayoutInflater.from(DeviceListActivity.this).inflate(
                layoutId, null);

        // Each try block wires the views of one panel layout. findViewById returns null for ids
        // the inflated layout lacks, and the resulting exception ends that block quietly.
        try {
            TextView deleteView = (TextView) panelView
                    .findViewById(R.id.event_delete);
            TextView reconnectView = (TextView) panelView
                    .findViewById(R.id.event_reconnect);
            TextView openEventView = (TextView) panelView
                    .findViewById(R.id.event_check_event);
            TextView openVideoView = (TextView) panelView
                    .findViewById(R.id.event_history);
            TextView openSettingView = (TextView) panelView
                    .findViewById(R.id.event_setting);
            TextView openShareView = (TextView) panelView.findViewById(R.id.event_share);
            TextView addLiveView = (TextView) panelView.findViewById(R.id.event_add_live);
            TextView removeLiveView = (TextView) panelView.findViewById(R.id.event_remove_live);

            // Live buttons appear only for an owned device that is not a doorbell. A null device,
            // as with the add-device panel, hides them.
            if(hintDevInfo != null && !hintDevInfo.isShare && !hintDevInfo.deviceType.equals("1")) {
                addLiveView.setVisibility(View.VISIBLE);
                removeLiveView.setVisibility(View.VISIBLE);
            }else {
                addLiveView.setVisibility(View.GONE);
                removeLiveView.setVisibility(View.GONE);
            }

            deleteView.setOnClickListener(this);
            reconnectView.setOnClickListener(this);
            openEventView.setOnClickListener(this);
            openVideoView.setOnClickListener(this);
            openSettingView.setOnClickListener(this);
            openShareView.setOnClickListener(this);
            addLiveView.setOnClickListener(this);
            removeLiveView.setOnClickListener(this);

        } catch (Exception e) {

        }

        try {
            TextView addCameraView = (TextView) panelView.findViewById(R.id.add_camera);
            TextView addBellView = (TextView)panelView.findViewById(R.id.add_bell);
            addCameraView.setOnClickListener(this);
            addBellView.setOnClickListener(this);
            blurLayout.setOnClickListener(this);
        } catch (Exception e) {

        }

        try {
            oldPswEdit = (EditText) panelView.findViewById(R.id.edit_old_psw);
            oldPswEdit.setVisibility(View.GONE);
            newPswEdit = (EditText) panelView.findViewById(R.id.edit_new_psw);
            renewPswEdit = (EditText) panelView.findViewById(R.id.edit_renew_psw);
            Button confirmBtn = (Button) panelView.findViewById(R.id.child_btn1);
            confirmBtn.setOnClickListener(this);
            Button cancelBtn = (Button) panelView.findViewById(R.id.child_btn2);
            cancelBtn.setOnClickListener(this);

        } catch (Exception e) {

        }
        // Drops any earlier panel so the overlay holds only the new one.
        blurLayout.removeAllViews();
        panelView.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.VISIBLE);
        blurLayout.addView(panelView);
        blurLayout.startAnimation(slideOutAnim);
    }

    /**
     * Ignored while a panel is open, so the selection cannot change under an open panel. showPanel
     * runs before selectedDevice is assigned.
     */
    public void selectAndShowPanel(DeviceInfo info, int rid) {
        if (blurLayout.getVisibility() != View.VISIBLE) {
            showPanel(info, rid);
            selectedDevice = info;
        }
    }

    public void setSelectedDevice(DeviceInfo info) {
        this.selectedDevice = info;
    }

    @Override
    protected void onDestroy() {
        // Removes every camera from CameraManager and recycles the shared screenshot before
        // unregistering stateReceiver.
        super.onDestroy();
        disconnectAll();
        EventBus.getDefault().unregister(this);

        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
            Log.d("BitMapUtils", "bmp isRecycled");
        }
        System.gc();
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
    }

    private void disconnectAll() {
        // All uuids are copied out first, so the loop that reads CameraManager.cameras by index
        // ends before the first removeCamera call.
        int count = CameraManager.getCameraCount();
        String[] arrays = new String[count];
        for (int i = 0; i < count; i++) {
            arrays[i] = CameraManager.cameras.get(i).getUuid();
        }
        for (int i = 0; i < arrays.length; i++) {
            CameraManager.removeCamera(arrays[i]);
        }
    }

    public boolean isSharing() {
        return ready;
    }

    public void setSharing(boolean ready) {
        this.ready = ready;
    }

    private void stopAllCameras() {
        // Same copy-then-act pattern as disconnectAll, calling stopCamera for each uuid.
        int count = CameraManager.getCameraCount();
        String[] arrays = new String[count];
        for (int i = 0; i < count; i++) {
            arrays[i] = CameraManager.cameras.get(i).getUuid();
        }
        for (int i = 0; i < arrays.length; i++) {
            CameraManager.stopCamera(arrays[i]);
        }
    }

    /**
     * Writes each camera's own device type back through setCameraType, one index at a time.
     */
    private void syncCameraTypes() {
        int count = CameraManager.getCameraCount();
        for (int i = 0; i < count; i++) {
            CameraManager.setCameraType(CameraManager.cameras.get(i).getUuid(),
                            CameraManager.cameras.get(i).getDeviceType());
        }
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Replaces the handler that every sendEmptyMessage call in this class uses.
     */
    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Starts a DeviceListPushThread that holds this activity.
     */
    final void startPushRegister() {
        new DeviceListPushThread(this).start();
    }

    /**
     * Starts the notify thread only after setPendingDevice has stored a device.
     */
    final void startUnfollowNotice() {
        if (pendingInfo != null) {
            new DeviceListNotifyThread(this).start();
        }
    }

    /**
     * Always builds the 50-byte mode-2 packet, like sendCommand's second branch, but pads userId
     * to 11 characters itself. A language ending in "en" gives 1, anything else 0.
     */
    final void sendSelectedDevice(SocketChannel socketChannel, String deviceId, int command, String userId) {
        Log.d("debug", "cmd:" + command);
        String language = getResources().getConfiguration().locale
                .getLanguage();
        int lang = 0;
        if (!language.endsWith("zh")) {
            if (language.endsWith("en")) {
                lang = 1;
            }
        }
        StringBuffer sb = new StringBuffer();
        // Pads the user id to 11 characters, the same width as paddedUserId, so "1"
        // becomes "00000000001".
        if(userId.length() < 11) {
            for(int i = 0; i < 11 - userId.length(); i++) {
                sb.append("0");
            }
        }
        sb.append(userId);
        userId = sb.toString();
        try {
            String xmPushResult = DeviceUtils.getPushId(userSession, getApplicationContext());
            byte[] cmdBytes = new byte[50];
            ByteBuffer buffer = ByteBuffer.wrap(cmdBytes);
            buffer.put((byte) CommandCodes.headerMagic);
            buffer.put((byte) 2);
            buffer.put((byte) command);
            buffer.put(deviceId.getBytes());
            buffer.putShort((short) 29);
            buffer.put((byte) lang);
            buffer.put((byte) 0);
            buffer.put(AppUtil.toDeviceIdBytes(xmPushResult));
            buffer.put(userId.getBytes());
            writeBytes(socketChannel, cmdBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void hidePanel() {
        // Clears queued hide messages, such as the 300 ms one from reconnect, so the panel is not
        // hidden a second time later.
        uiHandler.removeMessages(MSG_HIDE_PANEL);
        if (blurLayout.getVisibility() == View.VISIBLE) {
            blurLayout.startAnimation(slideInAnim);
            blurLayout.setVisibility(View.GONE);
        }
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("xm1", "devicelistactivity+onStop()");
    }

    /**
     * Deletes every stored HttpDeviceBean row one device_id at a time, then saves httpDevices. A
     * DbException stops the remaining deletes and the save.
     */
    private void clearDeviceDb() {
        List<HttpDeviceBean> httpDeviceBeans = null;
        try {
            httpDeviceBeans = deviceDb.findAll(HttpDeviceBean.class);
            if (httpDeviceBeans != null && httpDeviceBeans.size() > 0) {
                for (int i = 0; i < httpDeviceBeans.size(); i++) {
                    deviceDb.delete(HttpDeviceBean.class, WhereBuilder.b("device_id","==",
                            httpDeviceBeans.get(i).getDevice_id()));
                }
            }
            deviceDb.saveAll(httpDevices);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stored rows whose device_id matches; errors are only printed.
     */
    private void deleteDeviceFromDb(String device_id) {
        try {
            deviceDb.delete(HttpDeviceBean.class, WhereBuilder.b("device_id", "==", device_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Visitors get nothing here. Each stored row for the session's user name becomes a
     * CameraManager camera, and refreshList runs only when at least one row was found.
     */
    private void loadDeviceListFromDb() {
        if(userSession.isLogin()) {
            try {
                httpDevices = deviceDb.findAll(Selector.from(HttpDeviceBean.class)
                        .where("userName", "==", userSession.getUserName()));
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (httpDevices != null && httpDevices.size() > 0) {
                for (int i = 0; i < httpDevices.size(); i++) {
                    HttpDeviceBean device = httpDevices.get(i);
                    // The static p2pServer is rewritten for every device as P2P server ip + "-" +
                    // port, before that device's addCamera.
                    CameraManager.p2pServer = device.getP2pserver_ip() + "-" + device.getP2pserver_port();
                    CameraManager.addCamera(device.getDevice_id(), device.getDevice_name(), device.getDevice_pass(),
                            device.getDeviceType(), device.getShare(), device.getShared_by());
                    CameraManager.findCamera(device.getDevice_id()).setDeviceVersion(device.getLive_broadcast());
                }
                refreshList();
            }
        }
    }

    /**
     * DeviceListReceiver holds this activity. It is registered in initData and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver stateReceiver = new DeviceListReceiver(this);

    private void buildLogMessage(String message) {
        Message msg = new Message();
        msg.what = MSG_TOAST;
        msg.obj = message;
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so the grid is touched directly here.
     * updateGridItem's type says what changed: 3 for the event count, 1 for the image and 2 for
     * the online count; applyStatus uses 0.
     */
    public void onEventMainThread(DeviceEvent event) {
        Log.d("onevent", "deviceListActivity" + event.getType());
        if(event.getType().equals("event_num_change")) {
            Bundle bundle = event.getExtras();
            String deviceId = bundle.getString("deviceId");
            DeviceInfo dv = findDevice(deviceId);
            if (dv != null) {
                dv.setEventNums(getEventNum(deviceId));
                if (indexOfDevice(deviceId) != -1) {
                    updateGridItem(indexOfDevice(deviceId), 3);
                }
            }
        }
        // A logout event closes this activity.
        if(event.getType().equals("com.auvilink.loginout")) {
            finish();
        }
        if(event.getType().equals("com.auvilink.save.success")) {
            Log.d("savebmp1", "arg1.getAction() ACTION_SAVE_IMG_SUCCESS");
            Bundle bundle = event.getExtras();
            String deviceId = bundle.getString("deviceId");
            DeviceInfo dv = findDevice(deviceId);
            if (dv != null) {
                dv.setLastBmp(getDeviceImageUrl(deviceId));
                if (indexOfDevice(deviceId) != -1) {
                    updateGridItem(indexOfDevice(deviceId), 1);
                }
            }
        }
        if(event.getType().equals("com.auvilink.online.nums")) {
            Bundle bundle = event.getExtras();
            String deviceId = bundle.getString("deviceId");
            DeviceInfo dv = findDevice(deviceId);
            if(dv != null) {
                int onlineNums = bundle.getInt("onlineNums");
                int maxNums = bundle.getInt("maxNums");
                // Stored as "online/max", so 3 online of 5 gives "3/5".
                dv.setOnLineNums(onlineNums + "/" + maxNums);
                if(indexOfDevice(deviceId) != -1) {
                    updateGridItem(indexOfDevice(deviceId), 2);
                }
            }
        }
        // Share, unshare and unbound events only post a message, so DeviceListHandler does the
        // work.
        if(event.getType().equals("com.auvilink.sharetoyou")) {
            uiHandler.sendEmptyMessage(MSG_SHARED_TO_YOU);
        }
        if(event.getType().equals("com.auvilink.devicelist.unshare")) {
            uiHandler.sendEmptyMessage(MSG_UNSHARED);
        }
        if(event.getType().equals("com.auvilink.addyourdevice")) {
            uiHandler.sendEmptyMessage(MSG_DEVICE_UNBOUND);
        }
    }

    /**
     * Returns 0 when no row exists for uuid or the query throws.
     */
    private int getEventNum(String uuid) {
        eventNumDb.configAllowTransaction(true);
        eventNumDb.configDebug(false);
        int eventNum = 0;
        try {
            EventNumBean eventNumBean = eventNumDb.findFirst(Selector.from(EventNumBean.class).
                    where("deviceId", "=", uuid));
            if (eventNumBean == null) {
                eventNum = 0;
            } else {
                eventNum = eventNumBean.getEventNum();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return eventNum;
    }

    /**
     * Deletes every stored DeviceListInfoBean before saving, so the table holds at most this one
     * row. Errors are only printed.
     */
    void saveDeviceListInfo(DeviceListInfoBean deviceListInfo) {
        DbUtils deviceListNumDb = null;
        try {
            deviceListNumDb = DbUtils
                    .create(this, "devicelistinfo");
            deviceListNumDb.configAllowTransaction(true);
            deviceListNumDb.configDebug(false);
            deviceListNumDb.deleteAll(DeviceListInfoBean.class);
            deviceListNumDb.save(deviceListInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when no row exists for the current user id or the query throws.
     */
    final int getDevicelistNum() {
        DbUtils deviceListNumDb = DbUtils.create(this, "devicelistinfo");
        deviceListNumDb.configAllowTransaction(true);
        deviceListNumDb.configDebug(false);
        int devicelistNum = -1;
        try {
            DeviceListInfoBean d = deviceListNumDb.findFirst(
                    Selector.from(DeviceListInfoBean.class).where("userId", "==", userSession.getUserId()));
            if(d != null) {
                devicelistNum = d.getDevicelistNum();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return devicelistNum;
    }

    /**
     * Returns false when no row exists or it has no id string, and true when every id in
     * httpDevices occurs inside the stored string. An empty httpDevices with a stored string gives
     * true, and so does a DbException.
     */
    final boolean isAllDevicesInList() {
        DbUtils deviceListNumDb = DbUtils.create(this, "devicelistinfo");
        deviceListNumDb.configAllowTransaction(true);
        deviceListNumDb.configDebug(false);
        try {
            DeviceListInfoBean d = deviceListNumDb.findFirst(
                    Selector.from(DeviceListInfoBean.class).where("userId", "==", userSession.getUserId()));
            if (d != null) {
                String deviceIds = d.getDeviceIds();
                if(deviceIds != null) {
                    for (int i = 0; i < httpDevices.size(); i++) {
                        if (!deviceIds.contains(httpDevices.get(i).getDevice_id())) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only visible items have child views, so the grid position becomes a child index: with the
     * first visible item at 4, position 6 is child 2. Positions above the first visible item are
     * skipped.
     */
    void updateGridItem(int position, int type) {
        int visiblePosition = deviceGrid.getFirstVisiblePosition();
        if (position - visiblePosition >= 0) {
            View view = deviceGrid.getChildAt(position - visiblePosition);
            adapter.refreshItemView(view, position, type);
        }
    }

    /**
     * Sends the package name and the version code as a string; versionCallback handles the reply.
     */
    private void checkUpdate() {
        HttpRequestAsyncTask myTask = new HttpRequestAsyncTask(this);
        myTask.execute(RequestFactory.getInstance().checkVersion(this, getApplicationContext()
                .getPackageName(), (AppUtils.getVersionCode(this) + "")));
        myTask.setCallback(versionCallback);
    }

    private HttpRequestAsyncTask.ResponseCallback<VerResponse> versionCallback = new VersionCheckCallback(DeviceListActivity.this);

    /**
     * Confirm goes to DeviceListUrlDialogListener and cancel to DeviceListDismissListener, both
     * holding this activity.
     */
    protected void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.UMUpdateTitle));
        builder.setTitle(getResources().getString(R.string.unbind_device_tips));
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DeviceListUrlDialogListener(this));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DeviceListDismissListener(this));
        builder.create().show();
    }

    /**
     * Shows a horizontal progress dialog and hands it, with this activity, to
     * DeviceListDownloadThread.
     */
    protected void downloadUpdate() {
        if(TextUtils.isEmpty(updateUrl)) {
            ToastUtils.show(DeviceListActivity.this, "没有找到更新地址");
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.show();
        new DeviceListDownloadThread(this, progressDialog).start();
    }

    /**
     * The installer starts as a new task, and then this app's process is killed at once.
     */
    protected void installApk(File file) {
        //安装APK
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        //关闭应用程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * DeviceListHandler receives this activity and handles every MSG_ code above.
     */
    Handler uiHandler = new DeviceListHandler(this);

    @Override
    public void onRefresh() {
        if(userSession.isLogin()) {
            refreshDeviceList();
        } else {
            refreshList();
        }
    }
}
