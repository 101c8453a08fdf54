/*
 * Lazily created shared holder for a Handler; the instance made by getInstance uses the
 * no-argument constructor, so its handler stays null, and only an instance built with the
 * one-argument constructor carries one.
 */
package com.prinero.auvilink.network;

import android.os.Handler;

public class HandlerHolder
{

    private Handler handler;
    public static HandlerHolder instance;

    public static HandlerHolder getInstance()
    {
        if(instance == null)
        {
            instance = new HandlerHolder();
        }

        return instance;
    }

    public HandlerHolder()
    {
    }

    public HandlerHolder(Handler handler)
    {
        this.handler = handler;
    }

    public Handler getHandler()
    {
        return handler;
    }

}
