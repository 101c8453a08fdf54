/*
 * Sends the time zone five times, 500 ms apart on the activity's handler. It then resets its
 * counter so the same runnable can be posted again.
 */
package com.prinero.auvilink.activity;

class AddGuideActivity3TimeZoneRunnable implements Runnable {

    final AddGuideActivity3 owner;
    private int tickCount;

    AddGuideActivity3TimeZoneRunnable(AddGuideActivity3 activity) {
        owner = activity;
        tickCount = 0;
    }

    @Override
    public void run() {
        // Posted once, it runs sends at 0, 0.5, 1.0, 1.5 and 2.0 s. The run at 2.5 s only resets
        // tickCount to 0.
        if (tickCount < 5) {
            ++tickCount;
            owner.sendTimeZone();
            owner.handler.postDelayed(this, 500L);
        } else {
            tickCount = 0;
        }

    }
}
