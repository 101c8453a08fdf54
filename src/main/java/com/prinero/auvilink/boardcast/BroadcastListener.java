/*
 * Listens on UDP port 6001 for device broadcasts on its own thread. It decodes a device id, port
 * and configId from each datagram and posts them on the default EventBus as a DeviceEvent of type
 * wifi.boardcast. The constructor binds the socket, and run loops until requestStop sets the flag,
 * closes the socket and wakes any wait on socketLock. socket, stopRequested and socketLock are
 * shared between the listening thread and the caller of requestStop.
 */
package com.prinero.auvilink.boardcast;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.network.PacketReader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class BroadcastListener extends Thread {
    /**
     * Volatile so that run sees the socket the constructor set; null means binding failed.
     */
    private volatile DatagramSocket socket;

    private Handler handler;
    // 停止接收的标识
    private volatile boolean stopRequested = false;
    private final Object socketLock = new Object();

    public BroadcastListener() {
        try {
            // Binds UDP port 6001. If that fails, socket stays null and run() waits on socketLock
            // instead of receiving, until requestStop wakes it.
            // Reusable at once: the listener before this one may still hold the port while its
            // closed socket's receive() returns.
            DatagramSocket bound = new DatagramSocket(null);
            bound.setReuseAddress(true);
            bound.bind(new InetSocketAddress(6001));
            socket = bound;
            socket.setBroadcast(true);
            // With a 10000 ms timeout, receive throws after ten quiet seconds, so the loop
            // rechecks stopRequested at least that often.
            socket.setSoTimeout(10000);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        handler=new Handler();
    }

    @Override
    public void run() {
        //开辟128K空间作为接收设备的发送的数据
        byte[] buffer = new byte[128 * 1024];
        DatagramPacket packet = new DatagramPacket(buffer, 1024);

        while (!stopRequested) {
            if (socket == null) {
                synchronized (socketLock) {
                    try {
                        // A stop requested before this lock was taken has already notified.
                        if (!stopRequested) socketLock.wait();
                    } catch (InterruptedException e) {
                        Log.e("Receive", "socket lock wait", e);
                        continue;
                    }
                }
            }

            // 一直接收，直到stopRequested为true
            if (socket != null) {
                // A timeout and a close by requestStop both end up in the catch, and the loop then
                // exits if stopRequested is set.
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    Log.d("receive---", "超时" + e.toString());
                    continue;
                }

                byte[] result = packet.getData();
                PacketReader reader = new PacketReader(result.length);
                reader.copyFrom(result, result.length);
                // Fields are read in this order: a short and three bytes are skipped, the device
                // id is read with 16, one byte is skipped, the port is read as a short, one more
                // byte is skipped, then configId is read with 6.
                reader.readShort();
                reader.readByte();
                reader.readByte();
                reader.readByte();
                String deviceId = reader.readStringAt(16); //设备ID
                reader.readByte();
                short port = reader.readShort(); //监听端口
                reader.readByte();
                String configId = reader.readStringAt(6); // 设备的configId
                // Subscribers must use these exact keys, including the lower-case configid.
                DeviceEvent broadcastEvent = new DeviceEvent("wifi.boardcast");
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", deviceId);//设备Id
                bundle.putShort("port", port);
                bundle.putString("configid", configId);
                broadcastEvent.setExtras(bundle);
                EventBus.getDefault().post(broadcastEvent);
                Log.d("receive---", new String(deviceId));  //接收到的设备ID
                Log.d("receive---", "port:" + port);  //端口号
            }
        }
    }


    public void requestStop(boolean stopRequested) {
        this.stopRequested = stopRequested;
        if (socket != null) {
            socket.close();
        }
        // The order is set the flag, close the socket, then notify. Closing ends a blocked
        // receive, and notifying ends the wait that run enters when no socket was bound.
        synchronized (socketLock) {
            socketLock.notifyAll();
        }
    }
}
