package com.prinero.auvilink.mynetwork;

import android.content.Context;

import com.prinero.auvilink.parser.AddDeviceParser;
import com.prinero.auvilink.parser.HttpDeviceListParser;
import com.prinero.auvilink.parser.LiveDeviceListParser;
import com.prinero.auvilink.parser.LoginParser;
import com.prinero.auvilink.parser.NormalParser;
import com.prinero.auvilink.parser.RegisterParser;
import com.prinero.auvilink.parser.ResponseParser;
import com.prinero.auvilink.parser.SharedDeviceListParser;
import com.prinero.auvilink.parser.SharedUnShareParser;
import com.prinero.auvilink.parser.SingleHttpDeviceParser;
import com.prinero.auvilink.parser.VerParser;

/**
 * Builds the requests of the cloud API: each is a POST of form fields to SERVER + action, whose
 * reply is read by the parser of its response type.
 * <p>
 * The server's address is this app's one setting for the cloud: the system property
 * {@value #SERVER_PROPERTY} if set, else {@value #DEFAULT_SERVER} (the cloud stand-in,
 * standin.cloud.CloudServer, on this machine).
 * <p>
 * userPass is the account's password or its login token: callers send either.
 */
public class RequestFactory {

    public static final String SERVER_PROPERTY = "auvilink.cloud";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";

    private static final RequestFactory instance = new RequestFactory();

    public static RequestFactory getInstance() {
        return instance;
    }

    /** Pairs of field name and value after the action. */
    private HttpRequest request(String action, ResponseParser parser, String... fields) {
        HttpRequest request = new HttpRequest(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + action, parser);
        for (int i = 0; i < fields.length; i += 2) {
            request.params.put(fields[i], fields[i + 1]);
        }
        return request;
    }

    /** The server makes a code and delivers it to the phone or e-mail (registerType "send_sms"/"send_email"). */
    public HttpRequest submitVeriCode(Context context, String registerType, String userType, String authType,
                                      String userName) {
        return request("send_code", new NormalParser(), "register_type", registerType, "user_type", userType,
                "auth_type", authType, "user_name", userName);
    }

    /** The server checks the code it delivered to userName. */
    public HttpRequest register(Context context, String userType, String userName, String password, String authType,
                                String code) {
        return request("register", new RegisterParser(), "user_type", userType, "user_name", userName,
                "password", password, "auth_type", authType, "code", code);
    }

    public HttpRequest login(Context context, String userType, String userName, String password, String authType) {
        return request("login", new LoginParser(), "user_type", userType, "user_name", userName,
                "password", password, "auth_type", authType);
    }

    public HttpRequest checkVersion(Context context, String packageName, String versionCode) {
        return request("check_version", new VerParser(), "package", packageName, "version_code", versionCode);
    }

    /** The server makes a code and delivers it to the account's phone or e-mail. */
    public HttpRequest sendResetCode(Context context, String authType, String userName) {
        return request("send_reset_code", new NormalParser(), "auth_type", authType, "user_name", userName);
    }

    /** Answered as a RegisterResponse carrying the account's user_id. */
    public HttpRequest resetPassword(Context context, String userName, String code, String newPassword) {
        return request("reset_password", new RegisterParser(), "user_name", userName, "code", code,
                "password", newPassword);
    }

    public HttpRequest changePassword(Context context, String userId, String userPass, String oldPassword,
                                      String newPassword) {
        return request("change_password", new NormalParser(), "user_id", userId, "user_pass", userPass,
                "old_password", oldPassword, "new_password", newPassword);
    }

    /** action "try_add_device" (binds a free device; one bound to another account answers its owner) or "add_device". */
    public HttpRequest addDevice(Context context, String action, String userType, String deviceId, String deviceName,
                                 String deviceAdmin, String deviceType, String userId, String userPass) {
        return request(action, new AddDeviceParser(), "user_type", userType, "device_id", deviceId,
                "device_name", deviceName, "device_admin", deviceAdmin, "device_type", deviceType,
                "user_id", userId, "user_pass", userPass);
    }

    public HttpRequest getDeviceList(Context context, String account, String userId, String userPass) {
        return request("device_list", new HttpDeviceListParser(), "account", account, "user_id", userId,
                "user_pass", userPass);
    }

    public HttpRequest deviceList(Context context, String userType, String userId, String userPass) {
        return request("device_list", new HttpDeviceListParser(), "user_type", userType, "user_id", userId,
                "user_pass", userPass);
    }

    public HttpRequest deviceInfo(Context context, String deviceId, String userId, String userPass) {
        return request("device_info", new SingleHttpDeviceParser(), "device_id", deviceId, "user_id", userId,
                "user_pass", userPass);
    }

    /** Renames the device. */
    public HttpRequest renameDevice(Context context, String userType, String deviceId, String deviceName,
                                           String userId, String userPass) {
        return request("rename_device", new NormalParser(), "user_type", userType, "device_id", deviceId,
                "device_name", deviceName, "user_id", userId, "user_pass", userPass);
    }

    /** Stores the device's new password. */
    public HttpRequest setDevicePassword(Context context, String userType, String deviceId, String devicePass,
                                            String userId, String userPass) {
        return request("device_password", new NormalParser(), "user_type", userType, "device_id", deviceId,
                "device_pass", devicePass, "user_id", userId, "user_pass", userPass);
    }

    public HttpRequest deleteDevice(Context context, String deviceId, String userId, String userPass) {
        return request("delete_device", new NormalParser(), "device_id", deviceId, "user_id", userId,
                "user_pass", userPass);
    }

    /** Removes a device shared to this user from the user's list. */
    public HttpRequest deleteSharedDevice(Context context, String deviceId, String userId, String userPass) {
        return request("delete_shared_device", new NormalParser(), "device_id", deviceId, "user_id", userId,
                "user_pass", userPass);
    }

    /** Shares the device with the account target (phone number or e-mail, authType "phone_no"/"email"). */
    public HttpRequest shareDevice(Context context, String deviceId, String userId, String target, String userPass,
                                   String authType, String remark) {
        return request("share_device", new SharedUnShareParser(), "device_id", deviceId, "user_id", userId,
                "target", target, "user_pass", userPass, "auth_type", authType, "remark", remark);
    }

    public HttpRequest unshareDevice(Context context, String deviceId, String userId, String userPass,
                                     String shareeId) {
        return request("unshare_device", new SharedUnShareParser(), "device_id", deviceId, "user_id", userId,
                "user_pass", userPass, "sharee_id", shareeId);
    }

    /** The accounts the device is shared with. */
    public HttpRequest getSharedUsers(Context context, String deviceId, String userId, String userPass) {
        return request("shared_users", new SharedDeviceListParser(), "device_id", deviceId, "user_id", userId,
                "user_pass", userPass);
    }

    public HttpRequest sharedDeviceList(Context context, String deviceId, String userId, String userPass) {
        return getSharedUsers(context, deviceId, userId, userPass);
    }

    public HttpRequest startLiveBroadcast(Context context, String title, String deviceId, String userId,
                                          String userPass) {
        return request("start_live", new NormalParser(), "title", title, "device_id", deviceId, "user_id", userId,
                "user_pass", userPass);
    }

    public HttpRequest removeLive(Context context, String deviceId, String userId, String userPass) {
        return request("remove_live", new NormalParser(), "device_id", deviceId, "user_id", userId,
                "user_pass", userPass);
    }

    /** The public live broadcasts of all accounts. */
    public HttpRequest liveBroadcastList(Context context, String userId, String userPass) {
        return request("live_list", new LiveDeviceListParser(), "user_id", userId, "user_pass", userPass);
    }
}
