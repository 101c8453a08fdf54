package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class AddGuideActivity3RetryListener implements DialogInterface.OnClickListener {

    final AddGuideActivity3 owner;

    AddGuideActivity3RetryListener(AddGuideActivity3 activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Resumes the countdown one second after the click, continuing from the current
        // countdownSeconds.
        owner.handler.sendEmptyMessageDelayed(4, 1000L);
    }
}
