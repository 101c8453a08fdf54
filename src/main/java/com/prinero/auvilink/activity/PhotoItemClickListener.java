/*
 * Opens the tapped photo by passing the list position and the activity's photoList to the static
 * PhotoActivity.onItemSelected. The row id is ignored.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    final PhotoActivity activity;

    PhotoItemClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        PhotoActivity.onItemSelected(this.activity, index, this.activity.photoList);
    }
}
