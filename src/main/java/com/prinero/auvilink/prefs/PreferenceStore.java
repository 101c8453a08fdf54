/*
 * Reads and writes the app's settings in the private SharedPreferences file "auvilink_prefs"
 * through thin typed getters and setters. Every instance holds only the SharedPreferences handle,
 * so values live in that file and instances built at different times see the same data. Several
 * public methods are aliases that call another method, so each pair reads or writes the same key.
 * Missing string keys read as "", while most booleans have a default chosen per setting, and
 * writes go through apply.
 */
package com.prinero.auvilink.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings: account, session, push servers and user options, kept in
 * SharedPreferences. Where callers name one setting in several ways, every name reaches the same
 * stored value.
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "auvilink_prefs";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_NEED_LOGIN = "need_login";
    private static final String KEY_TYPE = "type";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_CODE_PHONE_NUM = "code_phone_num";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_P2P_IP = "p2p_ip";
    private static final String KEY_PUSH_IP = "push_ip";
    private static final String KEY_PUSH_PORT = "push_port";
    private static final String KEY_PUSH_SERVER_PORT = "push_server_port";
    private static final String KEY_PUSH_IPS = "push_ips";
    private static final String KEY_PUSH_REG_ID = "push_reg_id";
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_REFRESH = "refresh";
    private static final String KEY_DEVICE_LIST_CHANGED = "device_list_changed";
    /**
     * Prefix, not a whole key: the per-device key is this plus the uuid, so uuid "abc" is stored
     * under "flag_abc".
     */
    private static final String KEY_FLAG = "flag_";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_BELL = "bell";
    private static final String KEY_SHOCK = "shock";

    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        // The application context keeps the store from holding on to the activity or service that
        // created it.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        // Each call returns a new object, but all of them wrap the same preferences file, so a
        // value set through one is read by any other.
        return new PreferenceStore(context);
    }

    private String getString(String key, String def) {
        // def is returned only when the key was never written; these getters pass "" or a
        // per-setting default.
        return prefs.getString(key, def);
    }

    private void putString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value even before the file is saved.
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // ---- account / session ----

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean(KEY_LOGGED_IN, loggedIn);
    }

    /** Auto-login at start; set by the login screen's "remember" choice. */
    public boolean isAutoLogin() {
        // Defaults to true, so auto-login stays on until the login screen stores a "remember"
        // choice through setRemember.
        return prefs.getBoolean(KEY_AUTO_LOGIN, true);
    }

    public void setRemember(boolean remember) {
        putBoolean(KEY_AUTO_LOGIN, remember);
    }

    public boolean needLogin() {
        // True until setNeedLogin(false) is stored.
        return prefs.getBoolean(KEY_NEED_LOGIN, true);
    }

    public void setNeedLogin(boolean needLogin) {
        putBoolean(KEY_NEED_LOGIN, needLogin);
    }

    /** Account type sent with the requests ("phone"). */
    public String getType() {
        return getString(KEY_TYPE, "");
    }

    public void setType(String type) {
        putString(KEY_TYPE, type);
    }

    public String getAccount() {
        // Returns the account type from the "type" key, not the user name.
        return getType();
    }

    public String getUserId() {
        return getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public String getUserName() {
        return getString(KEY_USER_NAME, "");
    }

    public void setUserName(String userName) {
        putString(KEY_USER_NAME, userName);
    }

    public void setUsername(String userName) {
        setUserName(userName);
    }

    /** The phone number or e-mail a verification code was last sent to. */
    public void setCodePhoneNum(String codePhoneNum) {
        putString(KEY_CODE_PHONE_NUM, codePhoneNum);
    }

    public String getCodePhoneNum() {
        return getString(KEY_CODE_PHONE_NUM, "");
    }

    public String getPassword() {
        return getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    public void setLoginToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public String getToken() {
        return getString(KEY_TOKEN, "");
    }

    public String getAccessToken() {
        // Same "token" value as getToken.
        return getToken();
    }

    /** P2P server as "ip-port". */
    public String getP2pIp() {
        return getString(KEY_P2P_IP, "");
    }

    public void setP2pIp(String p2pIp) {
        putString(KEY_P2P_IP, p2pIp);
    }

    // ---- push server ----

    public String getPushIp() {
        return getString(KEY_PUSH_IP, "");
    }

    public void setPushIp(String pushIp) {
        putString(KEY_PUSH_IP, pushIp);
    }

    public void savePushIp(String pushIp) {
        // savePushIp, getPushServer and getPushServerIp all use the "push_ip" key; ports are
        // stored under other keys.
        setPushIp(pushIp);
    }

    public String getPushServer() {
        return getPushIp();
    }

    public String getPushServerIp() {
        return getPushIp();
    }

    /** The client push port the login reply gives. */
    public void setPushPort(Integer pushPort) {
        // Kept as text under "push_port", apart from the int "push_server_port"; String.valueOf
        // turns a null Integer into the text "null".
        putString(KEY_PUSH_PORT, String.valueOf(pushPort));
    }

    /** TCP port of the push server's notice intake. */
    public int getPushServerPort() {
        // 9999 when unset; the value is stored as an int, so only setPushServerPort should write
        // this key.
        return prefs.getInt(KEY_PUSH_SERVER_PORT, 9999);
    }

    public void setPushServerPort(int port) {
        prefs.edit().putInt(KEY_PUSH_SERVER_PORT, port).apply();
    }

    /** The push servers of the account's devices; null clears them. */
    public void setPushIps(Set<String> pushIps) {
        prefs.edit().putStringSet(KEY_PUSH_IPS, pushIps).apply();
    }

    public void savePushServers(Set<String> pushIps) {
        setPushIps(pushIps);
    }

    public Set<String> getPushIps() {
        // SharedPreferences asks callers not to modify the set it returns, so this copy may be
        // changed freely; it is empty when nothing is stored or after a null was set.
        return new HashSet<String>(prefs.getStringSet(KEY_PUSH_IPS, new HashSet<String>()));
    }

    public Set<String> getPushSets() {
        return getPushIps();
    }

    public String getPushRegId() {
        return getString(KEY_PUSH_REG_ID, "");
    }

    public String getGcmId() {
        // Reads the same "push_reg_id" value as getPushRegId.
        return getPushRegId();
    }

    // ---- devices / refresh ----

    /** "0" camera, "1" door-bell: the kind of device being added. */
    public String getDeviceType() {
        // An unset type reads as "0", the camera.
        return getString(KEY_DEVICE_TYPE, "0");
    }

    public void setDeviceType(String deviceType) {
        putString(KEY_DEVICE_TYPE, deviceType);
    }

    public void setRefresh(boolean refresh) {
        putBoolean(KEY_REFRESH, refresh);
    }

    public void setNeedRefresh(boolean refresh) {
        setRefresh(refresh);
    }

    public boolean isNeedRefresh() {
        // False until set; setRefresh and setNeedRefresh both write the "refresh" key.
        return prefs.getBoolean(KEY_REFRESH, false);
    }

    public void setDeviceListChanged(boolean changed) {
        putBoolean(KEY_DEVICE_LIST_CHANGED, changed);
    }

    public boolean isDeviceListChanged() {
        return prefs.getBoolean(KEY_DEVICE_LIST_CHANGED, false);
    }

    /** Whether a player screen has synced the device's time zone; false until set. */
    public boolean isTimeZoneSynced(String uuid) {
        // One flag per device: a device never synced reads false. A null uuid uses the key
        // "flag_null".
        return prefs.getBoolean(KEY_FLAG + uuid, false);
    }

    public void setTimeZoneSynced(String uuid, boolean synced) {
        putBoolean(KEY_FLAG + uuid, synced);
    }

    // ---- user settings ----

    public boolean isAccept() {
        // Notifications, bell and shock all default to true, so each is on until the user turns it
        // off.
        return prefs.getBoolean(KEY_NOTIFICATION, true);
    }

    public boolean isEventNotifyEnabled() {
        return isAccept();
    }

    public void setNotificationEnabled(boolean enabled) {
        putBoolean(KEY_NOTIFICATION, enabled);
    }

    public boolean isOpenBell() {
        return prefs.getBoolean(KEY_BELL, true);
    }

    public void setBellEnabled(boolean enabled) {
        putBoolean(KEY_BELL, enabled);
    }

    public boolean isOpenShock() {
        return prefs.getBoolean(KEY_SHOCK, true);
    }

    public void setShockEnabled(boolean enabled) {
        putBoolean(KEY_SHOCK, enabled);
    }
}
