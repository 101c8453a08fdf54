/*
 * Keeps userManager's remember flag equal to the checkbox: checking passes true and unchecking
 * passes false, so only the latest toggle counts.
 */
package com.prinero.auvilink.activity;

import android.widget.CompoundButton;

/**
 * Mirrors the checkbox state into userManager on every change.
 */
class LoginRememberCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    LoginRememberCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.userManager.setRemember(isChecked);
    }
}
