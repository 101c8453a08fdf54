/*
 * Handles a tap on the guide page at index 1, which GuidePageChangeListener wires up. A user who
 * needs no login just leaves the guide, and anyone else is sent to LoginActivity.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class GuideLoginClickListener implements View.OnClickListener {
    final GuidePageChangeListener pageListener;

    GuideLoginClickListener(GuidePageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onClick(View view) {
        if (!this.pageListener.activity.userManager.needLogin()) {
            this.pageListener.activity.finish();
            return;
        }
        Intent loginIntent = new Intent(this.pageListener.activity, LoginActivity.class);
        // needLogin is cleared before the login screen opens, so the next check of the flag
        // reports that no login is needed.
        this.pageListener.activity.userManager.setNeedLogin(false);
        // The extras of the intent that opened the guide are passed on to LoginActivity; when
        // there are none, the login intent carries no extras.
        Bundle bundle = this.pageListener.activity.getIntent().getExtras();
        if (bundle != null) {
            loginIntent.putExtras(bundle);
        }
        this.pageListener.activity.startActivity(loginIntent);
        this.pageListener.activity.finish();
    }
}
