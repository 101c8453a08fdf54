/*
 * Copies the agreement checkbox state into the activity's agreementChecked field, which is the one
 * place the activity reads it.
 */
package com.prinero.auvilink.activity;

import android.widget.CompoundButton;

class AddLiveCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final AddLiveActivity owner;

    AddLiveCheckedListener(AddLiveActivity activity) {
        owner = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        owner.agreementChecked = isChecked;
    }
}
