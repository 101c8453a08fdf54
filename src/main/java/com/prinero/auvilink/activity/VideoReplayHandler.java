/*
 * Turns numbered messages into UI work for VideoReplayActivity on the handler's thread. The
 * messages cover play state, seek bar refresh, the loading view, toasts, replay search results,
 * the playback time, the viewer count and closing the screen. Message 12 runs a replay search.
 * Messages 6, 7 and 8 cancel any pending 12. Several cases first remove other queued copies of
 * their own code, so a burst is handled once.
 */
package com.prinero.auvilink.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.DateUtils;
import com.prinero.auvilink.utils.ToastUtils;

import p2ptran.sdk.p2ptransdk;

class VideoReplayHandler extends Handler {
    final VideoReplayActivity activity;

    VideoReplayHandler(VideoReplayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Messages 1 and 2 differ only in the flag passed to updatePlayState: 1 passes
                // true and 2 passes false.
                this.activity.updatePlayState(true);
                return;
            case 2:
                this.activity.updatePlayState(false);
                return;
            case 3:
                // needRefresh is cleared after the rebuild, so later 3s only drop their queued
                // copies until needRefresh is set again.
                this.activity.replayHandler.removeMessages(3);
                if (this.activity.needRefresh) {
                    this.activity.initPlaySeekBar();
                    this.activity.needRefresh = false;
                    this.activity.loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 4:
                // Message 4 only drops other queued 4s and does no other work.
                this.activity.replayHandler.removeMessages(4);
                return;
            case 5:
                this.activity.loadingView.setVisibility(View.GONE);
                return;
            case 6:
                ToastUtils.showToast(this.activity, this.activity.getResources().getString(R.string.none_replay_data));
                // After the no-data toast, any pending search (message 12) is cancelled, so no
                // further search is queued from this case.
                this.activity.replayHandler.removeMessages(12);
                return;
            case 7:
                this.activity.replayHandler.removeMessages(12);
                // A null or empty strTime means no replay file was found. In that case the seek
                // bar is rebuilt at the current scrollX and the date fields are left as they were.
                if (TextUtils.isEmpty(this.activity.strTime)) {
                    this.activity.setReplayDataFound(false);
                    Log.d("replay", "MSG_SEARCH_REPLAY initPlaySeekBar");
                    this.activity.timeScrollView.scrollTo(this.activity.scrollX, 0);
                    this.activity.initPlaySeekBar();
                    this.activity.updateScrollPosition(this.activity.scrollX);
                    Log.d("replay", "replay  MSG_GET_REPLAY_DATA_SUCCESS获取历史视频文件成功1scrollX:" + this.activity.scrollX);
                    return;
                }
                this.activity.setReplayDataFound(true);
                // parseDateField reads fields 0 to 5 of strTime, in the order year, month, day,
                // hour, minute, second.
                this.activity.year = DateUtils.parseDateField(this.activity.strTime, 0);
                this.activity.month = DateUtils.parseDateField(this.activity.strTime, 1);
                this.activity.day = DateUtils.parseDateField(this.activity.strTime, 2);
                int hour = DateUtils.parseDateField(this.activity.strTime, 3);
                int minute = DateUtils.parseDateField(this.activity.strTime, 4);
                int second = DateUtils.parseDateField(this.activity.strTime, 5);
                // one timeline pixel stands for ten seconds
                this.activity.scrollX = ((hour * 3600) + (minute * 60)) + second;
                // For example, 08:30:15 gives 8*3600 + 30*60 + 15 = 30615 seconds. Integer
                // division then gives 3061, so the timeline scrolls to 3061 and the last 5 seconds
                // are dropped.
                this.activity.scrollX /= 10;
                this.activity.timeScrollView.scrollTo(this.activity.scrollX, 0);
                Log.d("xm", this.activity.year + ":" + this.activity.month + ":" + this.activity.day + ":" + hour + ":" + minute + ":" + second);
                this.activity.initPlaySeekBar();
                this.activity.updateScrollPosition(this.activity.scrollX);
                Log.d("replay", "replay  MSG_GET_REPLAY_DATA_SUCCESS获取历史视频文件成功2scrollX:" + this.activity.scrollX);
                return;
            case 8:
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.none_sd_card), 2000).show();
                // Cancels any queued message 12 as message 6 does: searching again would only
                // bring the same notice back, over and over, while the card is missing.
                this.activity.replayHandler.removeMessages(12);
                return;
            case 9:
                this.activity.replayHandler.removeMessages(9);
                // msg.obj must be a Bundle holding the ints "highTime" and "lowTime". HL2Time
                // fills the seven-slot array, and updateReplayTime receives the array as it is.
                Bundle timeBundle = (Bundle) msg.obj;
                int highTime = timeBundle.getInt("highTime");
                int lowTime = timeBundle.getInt("lowTime");
                int[] replayTime = new int[7];
                p2ptransdk.HL2Time(highTime, lowTime, replayTime);
                this.activity.updateReplayTime(replayTime);
                return;
            case 11:
                ToastUtils.showToast(this.activity, this.activity.getResources().getString(R.string.screen_shot_saved));
                return;
            case 12:
                this.activity.replayHandler.removeMessages(12);
                // Message 12 only runs the search again. Messages 6, 7 and 8 remove any queued 12,
                // which ends a chain of repeated searches.
                this.activity.searchReplay();
                Log.d("replay", "strTime:" + this.activity.strTime + " 33333");
                return;
            case 13:
                this.activity.replayHandler.removeMessages(13);
                Bundle onlineBundle = (Bundle) msg.obj;
                // Counts for other devices are ignored, so the label shows only this device's
                // viewers, as the viewer text followed by online/max, for example 2/4.
                if (!this.activity.deviceId.equals(onlineBundle.getString("deviceId"))) {
                    return;
                }
                int onlineNums = onlineBundle.getInt("onlineNums");
                int maxNums = onlineBundle.getInt("maxNums");
                this.activity.viewerText.setText(this.activity.getResources().getString(R.string.viewer) + onlineNums + "/" + maxNums);
                return;
            case 14:
                Object msgId = ((Bundle) msg.obj).get("deviceId");
                // The screen closes only when the message names this activity's deviceId; messages
                // for other devices do nothing.
                if (msgId.equals(this.activity.deviceId)) {
                    this.activity.finish();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
