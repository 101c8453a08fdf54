/*
 * Base for the reply parsers in this package. Each subclass turns a JSON string into its own
 * BaseResponse subtype through parseResponse, calling parseCommon first to fill the fields all
 * replies share. parseCommon reads errcode and turns it into a localized message through
 * getErrorInfo. It falls back to the server's errinfo text when no message is mapped, and it
 * copies user_id. Some error codes also post DeviceEvent broadcasts on the default EventBus, so
 * parsing can set off app-wide reactions as a side effect.
 */
package com.prinero.auvilink.parser;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;

import de.greenrobot.event.EventBus;

/**
 * json的基类
 */
public abstract class ResponseParser<T extends BaseResponse> {
    public static final String CODE = "code";
    public static final String MSG = "msg";


    /**
     * Expects an already parsed object. Keys absent from the reply leave the response's fields at
     * their defaults.
     */
    public void parseCommon(JSONObject jsonObject, BaseResponse baseDataResponse, Context context) {

        if (jsonObject.containsKey("errcode")) {
            baseDataResponse.errcode = jsonObject.getInteger("errcode");

            // Code 1100 posts com.auvilink.another.login on the default EventBus before the
            // message is resolved.
            if (baseDataResponse.errcode == 1100) {
                DeviceEvent deviceEvent = new DeviceEvent("com.auvilink.another.login");
                EventBus.getDefault().post(deviceEvent);
            }

            // getErrorInfo returns an empty string for codes it does not map, which sends control
            // to the fallback branch. Example: errcode 999 has no case, so errinfo comes from the
            // reply's own errinfo key if present and otherwise stays unset.
            String errinfo = getErrorInfo(jsonObject.getInteger("errcode").intValue(), context);
            if (!TextUtils.isEmpty(errinfo)) {
                baseDataResponse.errinfo = errinfo;
                // The finish-all event is chosen by text, not by code. It fires when the localized
                // message contains the text of errorinfo_110, which is the case for code 110 and
                // for any other code whose text includes it.
                if (baseDataResponse.errinfo.contains(context.getResources().getString(R.string.errorinfo_110))) {
                    DeviceEvent deviceEvent = new DeviceEvent("com.auvilink.finishallactivity");
                    EventBus.getDefault().post(deviceEvent);
                }
            } else {
                if (jsonObject.containsKey("errinfo")) {
                    baseDataResponse.errinfo = jsonObject.getString("errinfo");
                }
            }

        }

        // user_id is taken from the top level of the reply whether or not errcode is present.
        if (jsonObject.containsKey("user_id")) {
            baseDataResponse.user_id = jsonObject.getString("user_id");

        }

    }

    /**
     * Maps a server error code to its localized string resource through a switch over 36 known
     * codes. Unknown codes match no case and return the initial empty string. Each call reads the
     * resources of the given context, so the text follows that context's configuration.
     */
    private String getErrorInfo(int errorCode, Context context) {


        String errorInfo = "";
        switch (errorCode) {
            case 10:
                errorInfo = context.getResources().getString(R.string.errorinfo_10);
                break;
            case 50:
                errorInfo = context.getResources().getString(R.string.errorinfo_50);
                break;
            case 51:
                errorInfo = context.getResources().getString(R.string.errorinfo_51);
                break;
            case 60:
                errorInfo = context.getResources().getString(R.string.errorinfo_60);
                break;
            case 61:
                errorInfo = context.getResources().getString(R.string.errorinfo_61);
                break;
            case 70:
                errorInfo = context.getResources().getString(R.string.errorinfo_70);
                break;
            case 72:
                errorInfo = context.getResources().getString(R.string.errorinfo_72);
                break;
            case 74:
                errorInfo = context.getResources().getString(R.string.errorinfo_74);
                break;
            case 80:
                errorInfo = context.getResources().getString(R.string.errorinfo_80);
                break;
            case 81:
                errorInfo = context.getResources().getString(R.string.errorinfo_81);
                break;
            case 102:
                errorInfo = context.getResources().getString(R.string.errorinfo_102);
                break;
            case 104:
                errorInfo = context.getResources().getString(R.string.errorinfo_104);
                break;
            case 106:
                errorInfo = context.getResources().getString(R.string.errorinfo_106);
                break;
            case 110:
                errorInfo = context.getResources().getString(R.string.errorinfo_110);
                break;
            case 120:
                errorInfo = context.getResources().getString(R.string.errorinfo_120);
                break;
            case 122:
                errorInfo = context.getResources().getString(R.string.errorinfo_122);
                break;
            case 130:
                errorInfo = context.getResources().getString(R.string.errorinfo_130);
                break;
            case 132:
                errorInfo = context.getResources().getString(R.string.errorinfo_132);
                break;
            case 150:
                errorInfo = context.getResources().getString(R.string.errorinfo_150);
                break;
            case 152:
                errorInfo = context.getResources().getString(R.string.errorinfo_152);
                break;
            case 160:
                errorInfo = context.getResources().getString(R.string.errorinfo_160);
                break;
            case 163:
                errorInfo = context.getResources().getString(R.string.errorinfo_163);
                break;
            case 170:
                errorInfo = context.getResources().getString(R.string.errorinfo_170);
                break;
            case 172:
                errorInfo = context.getResources().getString(R.string.errorinfo_172);
                break;
            case 180:
                errorInfo = context.getResources().getString(R.string.errorinfo_180);
                break;
            case 182:
                errorInfo = context.getResources().getString(R.string.errorinfo_182);
                break;
            case 184:
                errorInfo = context.getResources().getString(R.string.errorinfo_184);
                break;
            case 185:
                errorInfo = context.getResources().getString(R.string.errorinfo_185);
                break;
            case 190:
                errorInfo = context.getResources().getString(R.string.errorinfo_190);
                break;
            case 192:
                errorInfo = context.getResources().getString(R.string.errorinfo_192);
                break;
            case 200:
                errorInfo = context.getResources().getString(R.string.errorinfo_200);
                break;
            case 202:
                errorInfo = context.getResources().getString(R.string.errorinfo_202);
                break;
            case 204:
                errorInfo = context.getResources().getString(R.string.errorinfo_204);
                break;
            case 1100:
                errorInfo = context.getResources().getString(R.string.errorinfo_1100);
                break;
            case 2002:
                errorInfo = context.getResources().getString(R.string.errorinfo_2002);
                break;
            case 2004:
                errorInfo = context.getResources().getString(R.string.errorinfo_2004);
                break;

        }

        return errorInfo;
    }

    /**
     * Each subclass implements this to create its response, run parseCommon and read its own keys.
     * The subclasses here extend the raw type, so they return BaseResponse.
     */
    public abstract T parseResponse(Context context, String response);
}
