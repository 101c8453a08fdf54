/*
 * Timer task that, on each run, sends a message with what 1 to the drawer's handler, so the
 * refresh in DrawerHandler happens on the handler's thread rather than the Timer thread.
 */
package com.prinero.auvilink.network;

import android.os.Message;

import java.util.TimerTask;

class DrawerTimerTask extends TimerTask
{
    final OpenGLDrawer drawer;
    
    DrawerTimerTask(OpenGLDrawer target)
    {
        drawer = target; 
    } 
     
    @Override
    public void run()
    {
        Message localMessage = new Message();
        localMessage.what = 1;
        drawer.handler.sendMessage(localMessage);
    }
}
