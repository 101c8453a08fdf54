/*
 * Plays a live door-bell camera feed and gives the user call-style controls: speaker, intercom
 * mic, snapshot, bitrate, lock and screen orientation. The camera's uuid comes from the DeviceInfo
 * in the launching Intent. onResume starts playback, or first asks for the device list when the
 * user is logged in and the camera is unknown. startPlayback attaches DrawerManager's first OpenGL
 * drawer and starts the camera, a keep-alive loop and the video stream. onStop tears all of this
 * down. Device events posted on EventBus reach onEventMainThread and are turned into uiHandler
 * messages, which also drive the control auto-hide and a 2 s resolution poll backed by the
 * MyVideoDPI singleton. isLandscape decides which of two icon sets the refresh methods update, and
 * while the screen is in portrait the proximity sensor switches the audio route and a screen-off
 * wake lock.
 */
package com.prinero.auvilink.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.HttpDeviceImageBean;
import com.prinero.auvilink.bean.HttpDeviceResponse;
import com.prinero.auvilink.bean.MyVideoDPI;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.network.AudioPlayer;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DrawerManager;
import com.prinero.auvilink.network.OpenGLDrawer;
import com.prinero.auvilink.network.PacketWriter;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.stream.StreamPlayer;
import com.prinero.auvilink.texture.MyTextureView;
import com.prinero.auvilink.texture.OesTextureRenderer;
import com.prinero.auvilink.texture.TextureRenderer;
import com.prinero.auvilink.utils.HexUtils;
import com.prinero.auvilink.utils.StorageUtils;
import com.prinero.auvilink.widget.VerticalSeekBar;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * The Activity is its own proximity SensorEventListener and its own TextureView listener for the
 * texture playback path; its SurfaceHolder.Callback methods only log.
 */
@SuppressLint({"NewApi", "Wakelock"})
public class BellCallPlayActivity extends BaseActivity implements SensorEventListener, SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    private EventBus eventBus;
    private MyTextureView textureView;
    // StreamPlayer singleton fed with the renderer's Surface in waitForSurface, then released and
    // nulled when the texture is destroyed.
    private StreamPlayer mediaDecoder;
    // Created in createRenderer once the TextureView's SurfaceTexture exists, and stopped and
    // nulled by releaseRenderer during stopPlayback.
    private TextureRenderer textureRenderer;
    private SurfaceHolder surfaceHolder;
    private AudioPlayer audioPlayer;
    // Stays null until startPlayback runs, which is why takeScreenshot and stopPlayback check it
    // before use.
    private OpenGLDrawer glDrawer;
    TextView totalFlowText;
    TextView totalFlowTextLandscape;
    TextView onlineNumsText;
    TextView onlineNumsTextLandscape;
    RadioGroup bitrateGroup;
    private ImageView voiceIcon;
    private ImageView macIcon;
    private ImageView voiceIconLandscape;
    private ImageView macIconLandscape;
    private RelativeLayout topLayout;
    private LinearLayout bottomLayout;
    // Record of the latest "last frame" image (device id plus file path), built in saveBitmap and
    // written to the database on a background thread.
    HttpDeviceImageBean lastImageBean;
    RelativeLayout liveControlLayout;

    private boolean isShare;

    private ImageView changeOrientationIconLandscape;

    private String lastBmpUrl;

    private ImageView changeOrientationIcon;
    private DisplayMetrics displayMetrics;

    // Chooses which icon set (portrait or landscape) the refresh methods update, and whether
    // MSG_SHOW_CONTROLS actually shows the overlay.
    boolean isLandscape = false;
    // Starts true to match the open-voice icons set in initControlViews and initBottomViews;
    // flipped only by toggleVoice.
    private boolean isVoiceOn = true;
    // Read by closeMac, so it must still hold the old state when closeMac runs; toggleMac and
    // stopPlayback both call closeMac before changing it.
    private boolean isMacOn = false;
    private boolean isLockOn = false;
    private ImageView lockIconLandscape;
    private PreferenceStore preferenceStore;
    // Set by bitrateCheckListener (high 0, normal 1, low 2) and sent to the camera when
    // MSG_SET_BITRATE is handled.
    int bitrateIndex = 0;
    String TAG = "TestMediacodeTexturePlayActivity";
    // The portrait and landscape video sizes below are filled by computeVideoSizes from the
    // display metrics, using a 4:3 height.
    private int screenWidth = 0;
    private int videoHeight = 0;
    private int screenHeight = 0;
    private int landscapeVideoHeight = 0;

    private SensorManager sensorManager;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private Sensor proximitySensor;//接近光感传感器
    private AudioManager audioManager;
    private String deviceType;
    private String cameraName;
    TextView bitrateText;
    RelativeLayout bufferingLayout;

    private DeviceInfo deviceInfo;
    String uuid;
    private ImageView lockIcon;

    private FrameLayout videoFrameLayout;

    // Volume state for STREAM_MUSIC: maxVolume is the device limit read in initVolume, and
    // currentVolume holds the last value after clamping in setVolume.
    private int maxVolume = 0;
    private int volumeProgress = 0;
    private int currentVolume = 0;

    boolean isStopped = false;
    boolean isAudioPaused = false;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    // Wires the portrait control row. The drawables chosen here match the starting flags (voice
    // on, mic off, lock off), so the refresh methods and the screen agree before any toggle.
    private void initControlViews() {
        voiceIcon = (ImageView) findViewById(R.id.img_voice);
        voiceIcon.setOnClickListener(this);
        voiceIcon.setBackgroundResource(R.drawable.bell_play_open_voice);

        macIcon = (ImageView) findViewById(R.id.img_mac);
        macIcon.setOnClickListener(this);
        macIcon.setBackgroundResource(R.drawable.bell_play_close_mac);

        ImageView screenShotIcon = (ImageView) findViewById(R.id.img_screen_shot);
        screenShotIcon.setOnClickListener(this);
        screenShotIcon.setBackgroundResource(R.drawable.selector_bell_image_short);

        lockIcon = (ImageView) findViewById(R.id.img_lock);
        lockIcon.setOnClickListener(this);
        lockIcon.setBackgroundResource(R.drawable.img_lock_off);
    }

    // Landscape counterpart of initControlViews, with its own drawable set; it starts from the
    // same voice on, mic off and lock off state.
    private void initBottomViews(){
        voiceIconLandscape = (ImageView) findViewById(R.id.img_voice0);
        voiceIconLandscape.setOnClickListener(this);
        voiceIconLandscape.setBackgroundResource(R.drawable.voice_open);

        macIconLandscape = (ImageView) findViewById(R.id.img_mac0);
        macIconLandscape.setOnClickListener(this);
        macIconLandscape.setBackgroundResource(R.drawable.mac_close);

        lockIconLandscape = (ImageView) findViewById(R.id.img_lock0);
        lockIconLandscape.setOnClickListener(this);
        lockIconLandscape.setBackgroundResource(R.drawable.img_lock_off0);

        ImageView screenShotIcon = (ImageView) findViewById(R.id.img_screen_shot0);
        screenShotIcon.setOnClickListener(this);
        screenShotIcon.setBackgroundResource(R.drawable.img_camera);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_bell_play);
    }

    @Override
    public void initData() {
        keepScreenOn();

        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); // 距离感应器
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A proximity screen-off wake lock: while it is held, the platform turns the screen off
        // when something is close to the sensor, as during a call.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");

        // Needed for onEventMainThread to receive device events; onDestroy makes the matching
        // unregister call.
        EventBus.getDefault().register(this);

        displayMetrics = this.getResources().getDisplayMetrics();

        Intent intent = this.getIntent();
        // uuid, type, name, share flag and preferenceStore are all taken from this extra, and the
        // rest of the Activity relies on them.
        deviceInfo = (DeviceInfo) intent.getSerializableExtra("deviceInfo");
        if(deviceInfo != null) {
            this.uuid = deviceInfo.getStrUUID();
            this.deviceType = deviceInfo.getDeviceType();
            this.cameraName = deviceInfo.getStrCameraName();
            this.lastBmpUrl = "file:///" + deviceInfo.getLastBmp();
            this.isShare  = deviceInfo.isShare();
            preferenceStore = PreferenceStore.getInstance(this);
        }
        // For type "1" the camera is started here already; startPlayback starts it again from
        // onResume.
        if(this.deviceType.equals("1")){
            CameraManager.startCamera2(this.uuid,this.deviceType);
        }
    }

    // Public way to drop the buffering overlay, which the MSG_PLAYING handler otherwise hides on
    // the first "playing" event.
    public void hideBuffering(){
        this.bufferingLayout.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        initTopViews();

        findViewById(R.id.img_close_play).setOnClickListener(this);

        bufferingLayout = (RelativeLayout) findViewById(R.id.buffering_progress);
        bufferingLayout.setVisibility(View.VISIBLE);

        changeOrientationIcon = (ImageView)  findViewById(R.id.img_change_oriention);
        changeOrientationIcon.setOnClickListener(this);

        changeOrientationIconLandscape = (ImageView) findViewById(R.id.img_change_oriention0);
        changeOrientationIconLandscape.setOnClickListener(this);

        findViewById(R.id.img_back).setOnClickListener(this);

        initControlViews();

        initBottomViews();

        bitrateText = (TextView)  findViewById(R.id.text_check_bitrate);
        bitrateText.setOnClickListener(this);
        bitrateGroup = (RadioGroup) findViewById(R.id.rg_check_bitrate);

        TextView deviceNameText = (TextView) findViewById(R.id.device_name);

        flowRateText = (TextView) findViewById(R.id.tv_flow_rate);
        totalFlowText = (TextView) findViewById(R.id.tv_total_flow);
        onlineNumsText = (TextView) findViewById(R.id.online_nums);

        flowRateTextLandscape = (TextView) findViewById(R.id.tv_flow_rate0);
        totalFlowTextLandscape = (TextView) findViewById(R.id.tv_total_flow0);
        onlineNumsTextLandscape = (TextView) findViewById(R.id.online_nums0);

        RadioButton lowButton = (RadioButton) findViewById(R.id.bitrate_low);
        RadioButton normalButton = (RadioButton) findViewById(R.id.bitrate_normal);
        RadioButton highButton = (RadioButton) findViewById(R.id.bitrate_high);

        videoFrameLayout = (FrameLayout) findViewById(R.id.frame_video);

        lowButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        highButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(this.cameraName)) {
            deviceNameText.setText(this.cameraName);
        }

        initSeekBars();

        // When no resolution is cached yet, this starts a poll that asks the camera again every 2
        // s until MyVideoDPI holds a value.
        refreshResolution();
    }

    @Override
    public void initListeners() {
        // The volume is set up here together with the size computation, so the default volume and
        // speaker route apply before playback starts in onResume.
        initVolume();
        //设置横竖屏布局
        computeVideoSizes();
    }

    // Alternative path that shows video through a TextureView. Once the view's SurfaceTexture is
    // ready, onSurfaceTextureAvailable builds the renderer, feeds the decoder and starts the
    // stream.
    private void initVideoView() {
        DrawerManager.getInstance().start(this);
        audioPlayer = DrawerManager.getInstance().audioPlayers[0];

        LinearLayout layoutVideo = (LinearLayout) findViewById(R.id.layOutVideo);

        mediaDecoder = StreamPlayer.getInstance();

        textureView = new MyTextureView(this);
        textureView.setSurfaceTextureListener(this);

        // The view is full screen width with a 4:3 height; for example, a width of 1080 px gives
        // 1080 * 480 / 640 = 810 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels * 480 / 640);

        textureView.setmWidth(layoutParams.width);
        textureView.setmHeight(layoutParams.height);
        textureView.setmScreenWidth(displayMetrics.widthPixels);
        textureView.setmScreenHeight(displayMetrics.heightPixels);

        textureView.setLayoutParams(layoutParams);
        videoFrameLayout.setLayoutParams(layoutParams);

        // Single taps on the video are handled by a separate listener that keeps a reference to
        // this Activity.
        textureView.setOnSingleTouchListener(new BellCallTextureListener(this));

        layoutVideo.setVisibility(View.VISIBLE);
        layoutVideo.removeAllViews();
        layoutVideo.addView(textureView);
    }

    private void sendDeviceRequest(String userType, String userId,
                                   String userPass) {
        HttpRequestAsyncTask rat = new HttpRequestAsyncTask(this);
        rat.execute(RequestFactory.getInstance().deviceList(this, userType, userId, userPass));
        rat.setCallback(deviceListCallback);
        Log.d("xm","requestDeviceList");
    }

    // Receives the answer to sendDeviceRequest; its handling lives in a separate class that is
    // given this Activity.
    private HttpRequestAsyncTask.ResponseCallback<HttpDeviceResponse> deviceListCallback = new BellCallDeviceCallback(this);

    // Repaints all three toggle icons for the current orientation, since each refresh only updates
    // the icon set that matches isLandscape.
    private void refreshControls() {
        refreshVoiceIcon();
        refreshMacIcon();
        refreshLockIcon();
    }

    // Example: on a 1080 x 1920 display, the portrait video is 1080 x 810 and the landscape height
    // is 1920 * 480 / 640 = 1440.
    private void computeVideoSizes() {
        screenWidth = displayMetrics.widthPixels;
        videoHeight = displayMetrics.widthPixels * 480 / 640;

        screenHeight = displayMetrics.heightPixels;
        landscapeVideoHeight = displayMetrics.heightPixels * 480 / 640;
    }

    // Starts the camera with type "1" whatever deviceType holds, binds channel 0 of DrawerManager
    // to this uuid, and puts that drawer into the layout in place of any earlier view before the
    // stream request goes out.
    public void startPlayback() {
        CameraManager.startCamera2(uuid, "1");
        // Starts the keep-alive loop that wakes the camera every 3 s until playback is reported.
        uiHandler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 3000L);

        LinearLayout layOutVideo = (LinearLayout) findViewById(R.id.layOutVideo);

        // The channel must be bound to the uuid before start, so the drawers and audio players
        // created by start serve this camera.
        DrawerManager.getInstance().setChannelId(0, uuid);
        DrawerManager.getInstance().start(this);

        this.audioPlayer = DrawerManager.getInstance().audioPlayers[0];

        // Drawer 0 is paired with audioPlayers[0] taken above, so image and sound come from the
        // same channel.
        glDrawer = DrawerManager.getInstance().drawers[0];
        glDrawer.setUuid(uuid);
        glDrawer.setup(false, "1");
        glDrawer.requestFocus();

        glDrawer.setOnSingleTouchListener(new BellCallDrawerListener(this));

        layOutVideo.setVisibility(View.VISIBLE);
        layOutVideo.removeAllViews();
        layOutVideo.addView(glDrawer);

        startStream();
    }

    // The volume read here is overwritten right away: setVolume(12) forces a default level and the
    // speaker is switched on.
    private void initVolume() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setVolume(12);
        setSpeaker(true);
    }

    // Clamps to 0..maxVolume before applying. With maxVolume 15, a request of 12 stays 12, 20
    // becomes 15 and -3 becomes 0.
    void setVolume(int volume) {
        this.currentVolume = volume;
        if (this.currentVolume > maxVolume) {
            this.currentVolume = maxVolume;
        } else if (this.currentVolume < 0) {
            this.currentVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_VIBRATE);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_mac:
            case R.id.img_mac0:
                toggleMac();
                break;
            // The button label is set at once, and the value written to the camera is 2 for low, 0
            // for normal and 1 for high.
            case R.id.bitrate_low:
                bitrateText.setText(getResources().getString(R.string.btn_video_bpi3));
                sendBitrate((short) 2);
                break;
            case R.id.bitrate_normal:
                bitrateText.setText(getResources().getString(R.string.btn_video_bpi2));
                sendBitrate((short) 0);
                break;
            case R.id.bitrate_high:
                bitrateText.setText(getResources().getString(R.string.btn_video_bpi1));
                sendBitrate((short) 1);
                break;
            case R.id.img_voice:
            case R.id.img_voice0:
                toggleVoice();
                break;
            case R.id.img_close_play:
                finish();
                break;
            case R.id.img_lock:
            case R.id.img_lock0:
                toggleLock();
                break;
            case R.id.img_screen_shot:
            case R.id.img_screen_shot0:
                takeScreenshot();
                break;
            case R.id.img_change_oriention:
                enterLandscape(false);
                break;
            case R.id.img_change_oriention0:
                enterPortrait(false);
                break;
            // With the landscape overlay shown, the label toggles the bitrate list. Otherwise the
            // overlay is shown first and then the list, both as immediate messages, in that order.
            case R.id.text_check_bitrate:
                if (liveControlLayout.getVisibility() == View.VISIBLE) {
                    if (bitrateGroup.getVisibility() == View.VISIBLE) {
                        sendMessageNow(MSG_HIDE_BITRATE);
                    } else {
                        sendMessageNow(MSG_SHOW_BITRATE);
                    }
                } else {
                    sendMessageNow(MSG_SHOW_CONTROLS);
                    sendMessageNow(MSG_SHOW_BITRATE);
                }
                break;
        }
    }

    // Shared devices and visitor sessions only get a toast; only an owner who is logged in reaches
    // ShareActivity with the device uid.
    public void shareDevice(){
        if(deviceInfo.isShare){
            Toast.makeText(this, getResources().getString(R.string.no_permission_share), Toast.LENGTH_SHORT).show();
        }else if(!preferenceStore.isLoggedIn()){
            Toast.makeText(this, getResources().getString(R.string.visitor_cannot_share), Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(BellCallPlayActivity.this, ShareActivity.class);
            intent.putExtra("deviceUid",deviceInfo.strUUID);
            startActivity(intent);
        }
    }

    // Only names the frame and sets a capture flag; the drawer does the actual capture later, so
    // no image exists when this returns.
    private void takeScreenshot() {
        // No drawer before the video has started.
        if (glDrawer == null)
            return;
        Time mTime = new Time();
        mTime.setToNow();
        // The fields are joined without separators or zero padding, and the month gets +1 because
        // Time counts months from 0.
        String strTime = String.valueOf(mTime.year) + String.valueOf((mTime.month + 1)) + String.valueOf(mTime.monthDay)
                + String.valueOf(mTime.hour) + String.valueOf(mTime.minute) + String.valueOf(mTime.second);

        glDrawer.setBitName(strTime);
        glDrawer.setCapture(true);
    }

    // Stores a frame as the device's "last image". It returns early for an empty uuid or a camera
    // unknown to CameraManager; otherwise it writes the file and saves its path to the database on
    // a worker thread.
    public void saveBitmap(String strUuid,Bitmap bitmap){
        if(TextUtils.isEmpty(strUuid)){
            return;
        }
        if(CameraManager.findCameraById(strUuid) == null){
            return;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        final Bitmap maps = bitmap;
        if (maps != null) {
            // Relative folder; saveBitmapToFile puts it under the external storage root and names
            // the file with the bare uuid, with no extension.
            String path = "/YeeLens/LastBmp/";
            saveBitmapToFile(path,strUuid,"",maps,true);
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + path + strUuid;
            lastImageBean = new HttpDeviceImageBean();
            lastImageBean.setDeviceId(strUuid);
            lastImageBean.setImageUrl(path);
            Log.d("savebmp","String"  + HexUtils.bytesToHex(os.toByteArray()).length());
            // The database work runs off the main thread and reads the lastImageBean field at the
            // moment it runs.
            new Thread() {
                @Override
                public void run() {
                    saveImageToDb(lastImageBean);
                }
            }.start();
        }
    }

    // Opens the "lastimg" database and keeps at most one image row per deviceId. Database errors
    // are printed and otherwise ignored.
    void saveImageToDb(HttpDeviceImageBean lastImageBean){
        try {
            DbUtils db = DbUtils.create(this, "lastimg");

            db.configAllowTransaction(true);
            db.configDebug(false);
            // The lookup decides between inserting a first row and replacing an existing one.
            HttpDeviceImageBean deviceImageBean = db.findFirst(Selector.from(HttpDeviceImageBean.class).where("deviceId", "=", lastImageBean.getDeviceId()));
            if(deviceImageBean == null){
                //没有找到记录就直接插入
                db.save(lastImageBean);
            }else{
                //找到了就更新
                db.delete(HttpDeviceImageBean.class, WhereBuilder.b("deviceId", "==", lastImageBean.getDeviceId()));
                db.save(lastImageBean);
                DeviceEvent event = new DeviceEvent("com.auvilink.save.success");
                Bundle bundle = new Bundle();
                bundle.putString("deviceId",lastImageBean.getDeviceId());
                event.setExtras(bundle);
                EventBus.getDefault().post(event);
            }
            Log.d("savebmp","保存成功");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // Writes a bitmap as JPEG under the external storage root. It does nothing when storage is not
    // ready or the bitmap is null, and any I/O error is printed and swallowed.
    public void saveBitmapToFile(String path,String fileName,String type,Bitmap bitmap,boolean isLastBmp){
        if(!StorageUtils.isExternalStorageReady()){
            return;
        }
        if (bitmap != null) {

            FileOutputStream fos = null;
            Log.d("savebmp","imageShort");
            try {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + path;

                File dirFile = new File(path);
                // dirFile keeps the folder, while path now adds the file name and type, so the
                // folder can be created before the file.
                path = path + fileName + type;

                File mediaFile = new File(path);
                Log.d("savebmp","filepath" + path);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                if (!mediaFile.exists()) {
                    mediaFile.createNewFile();
                }
                fos = new FileOutputStream(mediaFile);
                // JPEG at quality 100; the stream is flushed and closed before the success event
                // is posted.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        fos);
                fos.flush();
                fos.close();
                // Snapshots post "com.auvilink.short.success", which onEventMainThread turns into
                // the "image saved" toast; "last image" saves stay silent.
                if(!isLastBmp){
                    DeviceEvent event = new DeviceEvent("com.auvilink.short.success");
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Builds a control packet: group 1 for command types 1 and 2, otherwise group 2. It holds two
    // shorts, a byte 4 and seven zero bytes, and is sent as command 2048.
    void sendControlCommand(int commandType) {
        int commandGroup = commandType == 1 || commandType == 2 ? 1 : 2;
        final int control_request = 100;
        final PacketWriter packetWriter = new PacketWriter(control_request);
        packetWriter.writeShort((short) commandGroup);
        packetWriter.writeShort((short) commandType);
        packetWriter.writeByte((byte) 4);
        packetWriter.writeByte((byte) 0);
        packetWriter.writeByte((byte) 0);
        packetWriter.writeByte((byte) 0);
        packetWriter.writeByte((byte) 0);
        packetWriter.writeByte((byte) 0);
        packetWriter.writeByte((byte) 0);
        packetWriter.writeByte((byte) 0);
        // packetWriter.position gives the number of bytes written, so only the filled part of data
        // is sent.
        CameraManager.sendCameraCommand(uuid, 2048, control_request, packetWriter.data, packetWriter.position);
    }

    // Switches the audio route rather than the stream: off sends sound away from the speaker, on
    // brings it back. isVoiceMuted records the choice for the proximity handler.
    private void toggleVoice() {
        if (isVoiceOn) {
            setSpeaker(false);
            // With this set, onSensorChanged will not turn the speaker back on when the phone
            // moves away from the face.
            isVoiceMuted = true;
            Toast.makeText(this, this.getResources().getString(R.string.close_voice), 2000).show();
        } else {
            setSpeaker(true);
            Toast.makeText(this, this.getResources().getString(R.string.open_voice), 2000).show();
            isVoiceMuted = false;
        }

        isVoiceOn = !isVoiceOn;

        refreshVoiceIcon();
    }

    /**
     * 设置扬声器
     *
     * @param speakerOn 是否开启免提
     */
    private void setSpeaker(boolean speakerOn) {
        // The volume keys are tied to the voice-call stream first. The hidden
        // AudioSystem.setForceUse is then looked up by reflection, and any failure is printed and
        // leaves the route unchanged.
        try {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            Class audioSystemClass = Class.forName("android.media.AudioSystem");
            // The lookup runs before the branch, so if it fails, neither the on nor the off branch
            // runs.
            Method forceUseMethod = audioSystemClass.getMethod("setForceUse", Integer.TYPE, Integer.TYPE);
            if (speakerOn) {//开启免提
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                // Called through reflection with a null receiver because setForceUse is static.
                forceUseMethod.invoke(null, Integer.valueOf(0), Integer.valueOf(0));
                // The mode is left in communication after the speaker is turned off, and the "on"
                // branch sets it back to normal.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // closeMac runs while isMacOn is still true; flipping the flag first would make closeMac skip
    // stopAudio.
    private void toggleMac() {
        if (isMacOn) {
            closeMac();
            Toast.makeText(this, this.getResources().getString(R.string.close_mac), 2000).show();
        } else {
            openMac();
            Toast.makeText(this, this.getResources().getString(R.string.open_mac), 2000).show();
        }

        isMacOn = !isMacOn;
        refreshMacIcon();
    }

    // Only the icon set for the current orientation is updated; the other set is brought up to
    // date by refreshControls when the orientation changes.
    private void refreshMacIcon() {
        if (isMacOn) {
            if (isLandscape) {
                macIconLandscape.setBackgroundResource(R.drawable.mac_open);
            } else {
                macIcon.setBackgroundResource(R.drawable.bell_play_open_mac);
            }
        } else {
            if (isLandscape) {
                macIconLandscape.setBackgroundResource(R.drawable.mac_close);
            } else {
                macIcon.setBackgroundResource(R.drawable.bell_play_close_mac);
            }
        }
    }

    // Only the flag and its icon change here; within this class isLockOn is read only by
    // refreshLockIcon.
    private void toggleLock() {
        if (isLockOn) {
            Toast.makeText(this, this.getResources().getString(R.string.lock_close), 2000).show();
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.lock_open), 2000).show();
        }

        isLockOn = !isLockOn;

        refreshLockIcon();
    }

    private void refreshLockIcon() {
        if (isLockOn) {
            if (isLandscape) {
                lockIconLandscape.setBackgroundResource(R.drawable.img_lock_on0);
            } else {
                lockIcon.setBackgroundResource(R.drawable.img_lock_on);
            }
        } else {
            if (isLandscape) {
                lockIconLandscape.setBackgroundResource(R.drawable.img_lock_off0);
            } else {
                lockIcon.setBackgroundResource(R.drawable.img_lock_off);
            }
        }
    }

    private void refreshVoiceIcon() {
        if (isVoiceOn) {
            if (isLandscape) {
                voiceIconLandscape.setBackgroundResource(R.drawable.voice_open);
            } else {
                voiceIcon.setBackgroundResource(R.drawable.bell_play_open_voice);
            }
        } else {
            if (isLandscape) {
                voiceIconLandscape.setBackgroundResource(R.drawable.voice_close);
            } else {
                voiceIcon.setBackgroundResource(R.drawable.bell_play_close_voice);
            }
        }
    }

    // Both vertical bars share one listener, so either of them sets the same stream volume.
    private void initSeekBars() {
        VerticalSeekBar leftSeekBar = (VerticalSeekBar) findViewById(R.id.seekbar_left);
        VerticalSeekBar rightSeekBar = (VerticalSeekBar) findViewById(R.id.seekbar_right);

        leftSeekBar.setOnSeekBarChangeListener(seekBarListener);
        rightSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    // The seek bar progress is used directly as the volume index, and setVolume clamps it to the
    // device range.
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching a bar hides the controls at once.
            sendMessageNow(MSG_HIDE_CONTROLS);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Progress changes made in code are ignored, so only user drags change the volume.
            if (!fromUser) {
                return;
            }
            volumeProgress = progress;
            setVolume(progress);
        }
    };

    // Keeps the display on for the whole session through the window flag.
    private void keepScreenOn() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A logged-in user whose camera is not yet known to CameraManager gets the device list
        // first, and deviceListCallback handles the reply.
        if(preferenceStore.isLoggedIn()){
            if (CameraManager.findCamera(uuid) != null) {
                startCamera();
            } else {
                sendDeviceRequest("phone", preferenceStore.getUserId(), preferenceStore.getPassword());
            }
        }else{
            if (TextUtils.isEmpty(getIntent().getStringExtra("deviceName"))) {
            }
            Log.d("savebmp","startCamera");
            startCamera();
        }
        // Registered on every resume and unregistered in onPause and when entering landscape.
        registerSensor();
    }

    // Message codes for uiHandler; the public ones are the show, hide and bitrate actions, and the
    // private ones are internal events and timers.
    public final static int MSG_SHOW_CONTROLS = 1;
    public final static int MSG_HIDE_CONTROLS = 2;
    public final static int MSG_CHECK_BITRATE = 3;
    public final static int MSG_SET_BITRATE = 4;
    public final static int MSG_SHOW_BITRATE = 5;
    public final static int MSG_HIDE_BITRATE = 6;

    private final static int MSG_RESET_BITRATE = 7;
    private final static int MSG_DELAYED_LOGIN = 8;
    private final static int MSG_FLOW_RATE = 9;
    private final static int MSG_PLAYING = 10;
    private final static int MSG_SHORT_SUCCESS = 11;
    private final static int MSG_ONLINE_NUMS = 12;
    private final static int MSG_UNSHARE = 13;
    private final static int MSG_KEEP_ALIVE = 14;
    // A second back press within this many milliseconds of the first closes the screen.
    private final static long BACK_EXIT_INTERVAL_MS = 2000L;

    // Set by the first "playing" event; it ends the keep-alive loop and makes later "playing"
    // events do nothing.
    boolean isPlayingStarted = false;

    // Runs on the main thread, so the handlers below can touch views directly; EventBus events and
    // timers are all routed through here.
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_CONTROLS:
                    // Every show restarts the 3 s auto-hide. liveControlLayout is the landscape
                    // overlay, so only landscape shows it; in portrait only the timer is reset.
                    delayHideControls(3000);
                    if (isLandscape) {
                        setControlVisible(true);
                    }
                    break;
                case MSG_SHOW_BITRATE:
                    // The pending auto-hide is cancelled, so the overlay stays up while the
                    // bitrate list is open.
                    uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                    setViewVisible(bitrateGroup, true);
                    // Each time the list opens, the camera is asked for its current resolution.
                    sendMessageNow(MSG_CHECK_BITRATE);
                    break;
                case MSG_HIDE_CONTROLS:
                    setControlVisible(false);
                    break;
                case MSG_HIDE_BITRATE:
                    setViewVisible(bitrateGroup, false);
                    // Closing the list restarts the 3 s auto-hide that MSG_SHOW_BITRATE cancelled.
                    delayHideControls(3000);
                    break;
                case MSG_CHECK_BITRATE:
                    requestResolution();
                    break;
                case MSG_SET_BITRATE:
                    sendBitrate((short) bitrateIndex);
                    break;
                case MSG_RESET_BITRATE:
                    // One step of the resolution poll; refreshResolution schedules the next step
                    // while nothing is known yet.
                    refreshResolution();
                    break;
                case MSG_FLOW_RATE:
                    Bundle flowRateBundle = (Bundle) msg.obj;
                    int flowRate = flowRateBundle.getInt("flowRate");
                    // The same value goes to the portrait and the landscape label, so switching
                    // orientation shows no stale rate.
                    flowRateText.setText(flowRate + "KB/s");
                    flowRateTextLandscape.setText(flowRate + "KB/s");
                    break;
                case MSG_PLAYING:
                    bufferingLayout.setVisibility(View.GONE);
                    break;
                case MSG_SHORT_SUCCESS:
                    Toast.makeText(BellCallPlayActivity.this, getResources().getString(R.string.image_saved_success), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UNSHARE:
                    // Only the device shown here closes the screen.
                    if (uuid.equals(((Bundle) msg.obj).getString("deviceId"))) {
                        finish();
                    }
                    break;
                case MSG_ONLINE_NUMS:
                    Bundle onlineNumsBundle = (Bundle) msg.obj;
                    // Counts for other devices are dropped, so only this uuid updates the labels.
                    if (!uuid.equals(onlineNumsBundle.getString("deviceId"))) {
                        break;
                    }
                    int onlineNums = onlineNumsBundle.getInt("onlineNums");
                    onlineNumsText.setText(String.format(getResources().
                            getString(R.string.share_device_online_user_nums), onlineNums + ""));
                    onlineNumsTextLandscape.setText(String.format(getResources().
                            getString(R.string.share_device_online_user_nums), onlineNums + ""));
                    break;
                case MSG_KEEP_ALIVE:
                    // Keep-alive wakes the door-bell every 3 s until the first "playing" event
                    // sets isPlayingStarted, leaving the connection and its stream session as
                    // they are. After that the message is not re-posted.
                    if(!isPlayingStarted) {
                        CameraManager.wakeUpCamera(uuid);
                        uiHandler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 3000L);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    // Kept as the single entry used by onResume in both its login branches.
    final void startCamera() {
        startPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterSensor();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyVideoDPI.getInstance().setResult("", (short) 0);

        uiHandler.removeMessages(MSG_RESET_BITRATE);
        // Without this, the keep-alive would go on waking the camera after the Activity has
        // stopped.
        uiHandler.removeMessages(MSG_KEEP_ALIVE);

        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Time of the last back press that showed the "press again" toast; it starts at 0, so the
    // first press always shows the toast.
    private long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (isLandscape) {
            enterPortrait(false);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // Example: a press at t = 0 ms shows the toast; a press at 1500 ms is within 2000
                // ms and finishes; a press at 2500 ms would show the toast again.
                if (System.currentTimeMillis() - lastBackPressTime > BACK_EXIT_INTERVAL_MS) {
                    Toast.makeText(this,
                            getResources().getString(R.string.enter_again_logout),
                            Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        }

        return ret;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Far: the speaker comes back unless the user muted it, and the screen-off lock is
        // dropped.
        if (event.values[0] == proximitySensor.getMaximumRange()) {
            if(!isVoiceMuted){
                setSpeaker(true);
            }
            if (wakeLock.isHeld()) {
                // Not reference counted, so this one release drops the lock however many times it
                // was acquired.
                wakeLock.setReferenceCounted(false);
                wakeLock.release(); // 释放屏幕
            }
        } else {
            // Near: the sound moves off the speaker and the proximity lock is taken, so the
            // platform can turn the screen off.
            setSpeaker(false);
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(); // 点亮屏幕
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Normal sampling delay is enough for near and far changes.
    private void registerSensor() {
        sensorManager.registerListener(this, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    // Releases the wake lock and stops sensor updates; the null check covers calls before initData
    // set up the sensor manager.
    private void unregisterSensor() {
        if (sensorManager != null) {// 注销传感器监听
            if (wakeLock != null) {
                wakeLock.setReferenceCounted(false);
                wakeLock.release(); // 释放屏幕
            }
            sensorManager.unregisterListener(this);
        }
    }

    // Set only by toggleVoice; it keeps the proximity handler from undoing a mute.
    private boolean isVoiceMuted = false;
    // Maps the checked radio button to bitrateIndex and its label, but only once a resolution is
    // known in MyVideoDPI; before that, checks change nothing.
    private RadioGroup.OnCheckedChangeListener bitrateCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (TextUtils.isEmpty(MyVideoDPI.getInstance().getResult().resolution)) {

            } else {
                String bitrateString = null;
                if (checkedId == R.id.bitrate_high) {
                    bitrateIndex = 0;
                    bitrateString = getResources().getString(R.string.btn_video_bpi1);
                } else if (checkedId == R.id.bitrate_normal) {
                    bitrateIndex = 1;
                    bitrateString = getResources().getString(R.string.btn_video_bpi2);
                } else if (checkedId == R.id.bitrate_low) {
                    bitrateIndex = 2;
                    bitrateString = getResources().getString(R.string.btn_video_bpi3);
                }

                bitrateText.setText(bitrateString);
            }
        }
    };

    // Order of teardown: the drawer gets the uuid and the save-bitmap flag before stopDraw, then
    // the DrawerManager stops. Next the mic is closed while isMacOn still shows its state, and is
    // then shown off; then the camera session stops, the renderer is released, and the stream is
    // stopped. This method always returns 0.
    public int stopPlayback() {
        if (glDrawer != null) {
            glDrawer.setUuid(uuid);
            glDrawer.setSaveBmp(true);
            glDrawer.stopDraw();
            DrawerManager.getInstance().stop();
        }

        closeMac();
        isMacOn = false;
        refreshMacIcon();

        CameraManager.stopCamera2(uuid);

        //清理资源
        releaseRenderer();

        stopStream();

        return 0;
    }

    // Sets up the starting layout: portrait shows the top bar and bottom row, and landscape shows
    // only the live-control overlay.
    private void initTopViews() {
        topLayout = (RelativeLayout) findViewById(R.id.play_top);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_vertical_bottom);

        liveControlLayout = (RelativeLayout) findViewById(R.id.live_control);

        if (isLandscape) {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            liveControlLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            liveControlLayout.setVisibility(View.GONE);
        }
    }

    // Hiding the overlay also hides the bitrate list, so it never reappears on its own the next
    // time the overlay is shown.
    void setControlVisible(boolean visible) {
        if (visible) {
            if (liveControlLayout.getVisibility() != View.VISIBLE) {
                liveControlLayout.setVisibility(View.VISIBLE);
            }
        } else {
            bitrateGroup.setVisibility(View.GONE);
            liveControlLayout.setVisibility(View.GONE);
        }
    }

    // Shows or hides any view; setVisibility is called on show only when the view is not already
    // visible.
    void setViewVisible(View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    // The pending hide is replaced rather than added to, so the overlay hides timeout ms after the
    // latest call.
    private void delayHideControls(int timeout) {
        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, timeout);
    }

    // Drops any queued copy of the same message and posts it again at once, so repeated taps never
    // stack duplicates.
    void sendMessageNow(int what) {
        uiHandler.removeMessages(what);
        uiHandler.sendEmptyMessage(what);
    }

    // Asks the camera for its video stream and sets brightness 0; it does nothing without a uuid.
    // Both video paths call it.
    private int startStream() {
        if (uuid != null) {
            CameraManager.startVideoStream(uuid, 0, 0, 0);
            CameraManager.setCameraBrightness(uuid, 0);
        }

        return 0;
    }

    // Stops the camera stream when there is a uuid and stops the local audio player in any case;
    // it always returns 0.
    final int stopStream() {
        if (uuid != null) {
            CameraManager.stopVideoStream(uuid, 0, 0);
        }
        // The voice button only routes the sound, so the audio player plays whatever it says.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        return 0;
    }

    // Starts the intercom towards the camera; closeMac stops it.
    private void openMac() {
        if (uuid != null) {
            CameraManager.startIntercom(uuid, 0, 0, 0);
        }
    }

    // stopAudio is sent only while isMacOn says the intercom is open, so this must run before the
    // flag is cleared.
    private void closeMac() {
        if (uuid != null && isMacOn) {
            CameraManager.stopAudio(uuid);
        }
    }

    // Either follows the device sensor or locks the screen to landscape.
    private void setOrientationSensor(boolean followSensor) {
        Log.d("Debug", "setOrientationSensor:" + followSensor);
        if (followSensor) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    // configChanged is true when the system has already rotated the screen, so the orientation is
    // requested only for the button path. Then the window goes full screen and the overlay
    // replaces the portrait bars.
    private void enterLandscape(boolean configChanged) {
        isLandscape = true;
        if(!configChanged){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bottomLayout.setVisibility(View.GONE);
        liveControlLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);

        changeOrientationIcon.setVisibility(View.GONE);
        changeOrientationIconLandscape.setVisibility(View.VISIBLE);

        refreshControls();

        // Proximity handling is off in landscape, so the screen stays on and the speaker route is
        // not changed by the sensor.
        unregisterSensor();
    }

    // Reverse of enterLandscape: the requested orientation is set only for the button path, full
    // screen is cleared, the bars come back and the proximity sensor is registered again.
    private void enterPortrait(boolean configChanged) {
        isLandscape = false;
        if(!configChanged)  {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        clearFullscreenFlags();
        bottomLayout.setVisibility(View.VISIBLE);
        liveControlLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);

        changeOrientationIcon.setVisibility(View.VISIBLE);
        changeOrientationIconLandscape.setVisibility(View.GONE);

        refreshControls();

        registerSensor();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "newConfig" + getResources().getConfiguration().orientation);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterLandscape(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            enterPortrait(true);
        }
    }

    // Full screen is cleared by editing the window attributes, and the no-limits layout flag is
    // cleared as well.
    private void clearFullscreenFlags() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.getWindow().setAttributes(attrs);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    // Sends the bitrate choice as command 2008, then closes the list. The label shows "obtaining"
    // until the poll started here finds the new resolution.
    void sendBitrate(short bitrateIdx) {
        final int control_request = 100;
        final PacketWriter packetWriter = new PacketWriter(control_request);
        // Four shorts, 8 bytes in total: 0, the bitrate index, 25, 0.
        packetWriter.writeShort((short) 0);
        packetWriter.writeShort(bitrateIdx);
        packetWriter.writeShort((short) 25);
        packetWriter.writeShort((short) 0);

        CameraManager.sendCameraCommand(uuid, 2008,
                control_request, packetWriter.data, packetWriter.position);

        sendMessageNow(MSG_HIDE_BITRATE);

        // Starts the 2 s resolution poll; refreshResolution keeps it going until MyVideoDPI has a
        // value.
        uiHandler.sendEmptyMessageDelayed(MSG_RESET_BITRATE, 2000L);
        bitrateText.setText(getResources().getString(R.string.obtain));

        requestResolution();
    }

    // Command 2006 with no payload; the answer is expected to arrive in MyVideoDPI, which
    // refreshResolution reads.
    private void requestResolution() {
        CameraManager.sendCameraCommand(uuid, 2006,
                100, null, 0);
    }

    // With no resolution yet, it shows "obtaining", schedules itself again in 2 s and asks the
    // camera once more. Otherwise it shows the resolution and checks the radio button whose label
    // matches it.
    final void refreshResolution() {
        if (TextUtils.isEmpty(MyVideoDPI.getInstance().getResult().resolution)) {
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_BITRATE, 2000L);
            bitrateText.setText(getResources().getString(R.string.obtain));

            requestResolution();
        } else {
            bitrateText.setText(MyVideoDPI.getInstance().getResult().resolution);
            // Matching is by label text, so a resolution that matches none of the three strings is
            // shown without a button being checked.
            if (MyVideoDPI.getInstance().getResult().resolution.equals(getResources().getString(R.string.btn_video_bpi3))) {
                bitrateGroup.check(R.id.bitrate_low);
            } else if (MyVideoDPI.getInstance().getResult().resolution.equals(getResources().getString(R.string.btn_video_bpi2))) {
                bitrateGroup.check(R.id.bitrate_normal);
            } else if (MyVideoDPI.getInstance().getResult().resolution.equals(getResources().getString(R.string.btn_video_bpi1))) {
                bitrateGroup.check(R.id.bitrate_high);
            }
        }
    }

    // Portrait and landscape flow-rate labels, both written by MSG_FLOW_RATE.
    TextView flowRateText;
    TextView flowRateTextLandscape;

    // Takes a frame from the TextureView path only; without that view it returns null.
    private Bitmap getVideoBitmap() {
        if (textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }

    // With greenrobot EventBus this method runs on the main thread; each event type becomes a
    // uiHandler message, and the event types are compared one after another.
    public void onEventMainThread(DeviceEvent deviceEvent) {
        Log.d("onevent","BellCallPlayActivity " + deviceEvent.getType());
        if (deviceEvent.getType().equals("com.auvilink.flow.rate")) {
            Bundle bundle = deviceEvent.getExtras();
            Message message = new Message();
            message.obj = bundle;
            message.what = MSG_FLOW_RATE;
            uiHandler.sendMessage(message);
        }
        if (deviceEvent.getType().equals("com.auvilink.playing")) {
            // Only the first "playing" event hides the buffering overlay, ends the keep-alive loop
            // and starts the time-zone sync.
            if (!isPlayingStarted) {
                uiHandler.sendEmptyMessage(MSG_PLAYING);
                isPlayingStarted = true;
                startMonitor();
            }
        }
        if (deviceEvent.getType().equals("com.auvilink.short.success")) {
            uiHandler.sendEmptyMessage(MSG_SHORT_SUCCESS);
        }

        if (deviceEvent.getType().equals("com.auvilink.online.nums")) {
            Message message = new Message();
            message.what = MSG_ONLINE_NUMS;
            message.obj = deviceEvent.getExtras();
            uiHandler.sendMessage(message);
        }

        // Both event types close the screen through MSG_UNSHARE when the deviceId matches this
        // uuid.
        if (deviceEvent.getType().equals("com.auvilink.play.unshare")
                || deviceEvent.getType().equals("com.auvilink.play.addyourdevice")) {
            Bundle bundle = deviceEvent.getExtras();
            Message message = new Message();
            message.what = MSG_UNSHARE;
            message.obj = bundle;
            uiHandler.sendMessage(message);
        }
    }

    // Starts the time-zone sync at most once per uuid, using a flag stored in preferences.
    private void startMonitor() {
        if (!TextUtils.isEmpty(uuid)) {
            if (!preferenceStore.isTimeZoneSynced(uuid)) {
                new Thread(new BellCallTimeSyncTask(this)).start();
                // The flag is set as soon as the thread is started, whatever the sync's outcome.
                preferenceStore.setTimeZoneSynced(uuid, true);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        Log.v(TAG, "onSurfaceTextureSizeChanged()width:" + width + " height:" + height);
        textureRenderer.setSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaDecoder!=null) {
            //停止解码且释放资源
            mediaDecoder.release();
            mediaDecoder = null;
            Log.d("decodestop", "onStop()");
        }
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.v(TAG, "GLViewMediaActivity::surfaceCreated()");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int

            height) {

        Log.v(TAG,"GLViewMediaActivity::surfaceChanged() width:" + width + " height:" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG,"GLViewMediaActivity::surfaceDestroyed()");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int
            height) {
        //创建GL渲染器
        Log.v(TAG, "onSurfaceTextureAvailable()width:" + width + " height:" + height);
        createRenderer(surface, width, height);
        startStream();
    }

    // Wraps the view's texture in an OES renderer and then blocks in waitForSurface until the
    // decoder is bound.
    private void createRenderer(SurfaceTexture surface, int width, int height) {
        textureRenderer = new OesTextureRenderer(this, surface, width, height);
        waitForSurface();
        Log.v(TAG, "VideoTextureSurfaceRenderer()width:" + width + " height:" + height);
    }

    // Polls every 100 ms on the calling thread until the renderer exposes its SurfaceTexture, then
    // gives the decoder a Surface on it. Errors are printed and leave the decoder unbound.
    private void waitForSurface() {
        try {
            while(textureRenderer.getSurfaceTexture()==null) {
                try {
                    Thread.sleep(100);
                    Log.v(TAG,"initMediaPlayer");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The decoder draws into this Surface, which is backed by the renderer's texture.
            Surface s=new Surface(textureRenderer.getSurfaceTexture());
            mediaDecoder.init(s);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stopping and nulling makes a second call a no-op, so stopPlayback can run even when the
    // texture path was never used.
    private void releaseRenderer() {
        if (textureRenderer!=null) {
            textureRenderer.stopRendering();
            textureRenderer=null;
        }
    }
}
