/*
 * A dialog button listener that sends every click, whichever button it was, to the activity's
 * onAddFailed.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class AddGuideActivity3CancelListener implements DialogInterface.OnClickListener {

    final AddGuideActivity3 owner;

    AddGuideActivity3CancelListener(AddGuideActivity3 activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onAddFailed();
    }
}
