/*
 * Stores the picked date in VideoReplayActivity, empties the shared replay list and sets
 * replayIndex back to 0. It then starts a new replay search for that date and shows the loading
 * view.
 */
package com.prinero.auvilink.activity;

import android.app.DatePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.prinero.auvilink.network.ReplayListStore;

class ReplayDateSetListener implements DatePickerDialog.OnDateSetListener {
    final VideoReplayActivity activity;

    ReplayDateSetListener(VideoReplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("mReplay", "year:" + year + "monthOfYear:" + monthOfYear + "dayOfMonth:" + dayOfMonth);
        this.activity.year = year;
        // DatePicker months start at 0. Picking March gives monthOfYear 2, so month holds 3, while
        // pickerMonth keeps the raw 2 in the form the picker uses.
        this.activity.month = monthOfYear + 1;
        this.activity.day = dayOfMonth;
        this.activity.pickerYear = year;
        this.activity.pickerMonth = monthOfYear;
        this.activity.pickerDay = dayOfMonth;
        // The shared list is reset with zero counts and no data before the new search, so entries
        // from the previous date are not kept.
        ReplayListStore.getInstance().updateReplayList("", (short) 0, (short) 0, null);
        this.activity.replayIndex = 0;
        this.activity.searchReplay();
        this.activity.loadingView.setVisibility(View.VISIBLE);
    }
}
