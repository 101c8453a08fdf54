/*
 * Fills in the Wi-Fi name from a tapped row in the network list, then hides the list and the
 * blurred popup.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

class AddGuideActivity3WifiItemClickListener implements AdapterView.OnItemClickListener {

    final AddGuideActivity3 owner;

    AddGuideActivity3WifiItemClickListener(AddGuideActivity3 activity) {
        owner = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used as an index into the activity's scanResults, so the list must
        // be built from that same list, in the same order.
        owner.selectedSsid = owner.scanResults.get(position).SSID;
        owner.wifiListView.setVisibility(View.GONE);
        owner.wifiNameEdit.setText(owner.selectedSsid);
        owner.hideBlurPopup();
    }
}
