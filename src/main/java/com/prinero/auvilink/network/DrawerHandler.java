/*
 * Runs each drawer tick on the thread whose Looper this Handler was created on: a message with
 * what 1, sent by DrawerTimerTask, refreshes the drawer, and the first refresh after a frame has
 * arrived posts a playing DeviceEvent on the EventBus.
 */
package com.prinero.auvilink.network;

import android.os.Handler;
import android.os.Message;

import com.prinero.auvilink.event.DeviceEvent;

class DrawerHandler extends Handler
{
    final OpenGLDrawer drawer;

    DrawerHandler(OpenGLDrawer target)
    {
        drawer = target;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                drawer.refresh();

                // notify event bus subscribers once that playback has started
                if (drawer.frameReceived && !drawer.playingPosted)
                {
                    DeviceEvent dv = new DeviceEvent("com.auvilink.playing");
                    de.greenrobot.event.EventBus.getDefault().post(dv);
                    // Setting the flag keeps later ticks from posting the event again for this
                    // drawer.
                    drawer.playingPosted = true;
                }
                break;
        }
        super.handleMessage(msg);
    }
}
