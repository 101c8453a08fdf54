/*
 * Runs the timed steps of the guided add on the main thread. Message 2 retries the trial add,
 * message 3 sends config packets, message 4 is a one-second countdown, and message 100 clears
 * state. Each case first removes its own queued copies, so only one chain of each message runs.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;

import com.prinero.auvilink.jsx.R;

class AddGuideActivity3Handler extends Handler {

    final AddGuideActivity3 owner;

    AddGuideActivity3Handler(AddGuideActivity3 activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String deviceName;
        switch (msg.what) {
            case 2:
                owner.handler.removeMessages(2);
                // While Wi-Fi is down it re-checks every second. Once connected it sends
                // "try_add_device" with the final flag false, unlike the dialog's "add_device".
                if (AddGuideActivity3.isWifiConnected(owner)) {
                    deviceName = owner.deviceNameEdit.getText().toString().trim();
                    owner.sendAddRequest("try_add_device", owner.deviceUid, deviceName, "admin", owner.deviceConfig.getUserId(), owner.deviceConfig.getPassword(), false);
                } else {
                    owner.handler.sendEmptyMessageDelayed(2, 1000L);
                }
                break;
            case 3:
                owner.handler.removeMessages(3);
                owner.sendConfigPackets();
                break;
            // Countdown tick, which runs only while no add has succeeded (addSucceeded false). The
            // label shows the value before the decrement.
            case 4:
                owner.handler.removeMessages(4);
                if (!owner.addSucceeded) {
                    owner.commitButton.setText(owner.getResources().getString(R.string.waiting) + "(" + owner.countdownSeconds + "s)");
                    --owner.countdownSeconds;
                    owner.handler.sendEmptyMessageDelayed(4, 1000L);
                    // After the decrement, 50 triggers one resubmit for every device type. For
                    // type "1", each later multiple of ten also resubmits. From 90 the label reads
                    // 90, 89 and so on. The resubmit at 50 happens after "51s" is shown, and type
                    // "1" resubmits again at 40, 30, 20, 10 and 0.
                    if (owner.countdownSeconds == 50) {
                        owner.resubmitDevice();
                    } else if (owner.countdownSeconds < 50 && owner.countdownSeconds % 10 == 0 && owner.deviceConfig.getDeviceType().equals("1")) {
                        owner.resubmitDevice();
                    }

                    // isAdding is set on every tick that runs, from the first tick on.
                    owner.isAdding = true;
                    if (owner.countdownSeconds == 0) {
                        owner.handler.removeMessages(4);
                        owner.commitButton.setText(owner.getResources().getString(R.string.re_gain));
                        owner.commitButton.setEnabled(true);
                        owner.commitButton.setText(owner.getResources().getString(R.string.btn_hear_chime));
                        // The counter goes back to 90 so that a later retry starts a full
                        // countdown.
                        owner.countdownSeconds = 90;
                        owner.onAddFailed();
                    }
                }
                break;
            case 100:
                owner.clearState();
        }


    }
}
