/*
 * Shared string keys, small numeric and string values, page sizes, a timeout and one URL helper
 * used across the app; every field is a static constant, and the only method, toAbsoluteUrl, turns
 * a relative path into a full URL by prefixing a fixed host string.
 */
package com.prinero.auvilink.utils;

public class Constants {

    public static final String AIJIA_URL = "http://m.portal.example/banli/aijia.html";


    public static final int PAGE_SIZE_SMALL = 16;
    public static final int PAGE_SIZE_LARGE = 200;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final int TIMEOUT_MILLIS = 5 * 60 * 1000;

    public static final String HALL_KEY = "hallKey";
    public static final String CHANNEL_TYPE = "channelType";
    public static final String LIVE_TYPE = "liveType";
    public static final String CAPTURE_RESULT_KEY = "captureResultKey";
    public static final String SUBMIT_CHANNEL_FAV_RECEIVER = "SUBMITCHANNELFAV_RECEIVER";

    public static final String SMS_BODY = "sms_body";

    public static final String COM_ID = "comid";
    /**
     * Several constants share a value: ONE_TYPE, ONE_STRING and VALUE_ONE are all "1", and
     * TWO_TYPE and VALUE_TWO are both "2", so a comparison against one of them also matches the
     * others.
     */
    public static final String ONE_TYPE = "1";
    public static final String TWO_TYPE = "2";
    //历史回看
    public static final String WATCH_RECORD = "watchrecord";
    //回看收藏
    public static final String COLLECT = "collect";
    //回看关注
    public static final String ATTENTION = "attention";
    //总记录数
    public static final String TOTAL_RECORD_NUM = "totalRecordNum";
    //查询结果
    public static final String RESULT = "result";
    public static final String DETAIL = "Detail";
    public static final String ZERO_STRING = "0";
    public static final String ONE_STRING = "1";
    public static final String DATA = "data";
    public static final String DATA2 = "data2";
    public static final String HOME_RECOMM_BEAN = "home_recomm_bean";
    public static final String HOME_UNION_BEAN = "home_union_bean";
    public static final String BUSI_LISTBEAN_KEY = "busi_listbean_key";
    public static final String SERVER_SORT_ID = "ServerSortId";
    public static final String SCN_BUSI_BEAN_KEY = "scnBusiBeanKey";

    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int TEN = 10;
    public static final String EMPTY_VALUE_K = "";
    public static final String EMPTY_VALUE_L = "";
    public static final String EMPTY_VALUE_B = "";
    public static final String VALUE_TWO = "2";
    public static final String VALUE_ONE = "1";
    public static final String WELCOME_PICTURE = "welcomePicture";
    public static final String PICTURE_URL = "pictureUrl";
    public static final String USER_ID_PARAM = "userIdParam";

    /**
     * 获得绝对路径
     */
    public static String toAbsoluteUrl(String partUrl) {
        // Null, empty or whitespace-only input yields null instead of a URL, so callers must
        // handle a null result.
        if (partUrl == null || "".equals(partUrl.trim())) {
            return null;
        }
        if (!partUrl.startsWith("http://")) {
            partUrl = "http://127.0.0.1:3306" + partUrl;
        }
        return partUrl;
    }
    public static final String USER_UNIQUE_DID = "userUnqueDid";
}
