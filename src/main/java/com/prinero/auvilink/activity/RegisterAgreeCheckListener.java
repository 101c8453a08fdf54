/*
 * Records the agreement checkbox on the register activity: agreementChecked follows each toggle,
 * true while checked.
 */
package com.prinero.auvilink.activity;

import android.widget.CompoundButton;

class RegisterAgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RegisterActivity activity;

    RegisterAgreeCheckListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.agreementChecked = isChecked;
    }
}
