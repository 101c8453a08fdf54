package com.prinero.auvilink.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import p2ptran.sdk.p2ptransdk;

public class LocalIpUpdater
		implements Runnable
{
	private Context context = null;
	/**
	 * Empty until the first address is applied, so the first non-empty result counts as a change.
	 */
	private String localIp = new String();
	private volatile boolean running = false;
	/**
	 * Checked by run on each pass; start clears it and stop sets it.
	 */
	public volatile boolean stopRequested = true;

	private Thread thread = null;

	private String getWifiIp()
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();

		int i = wifiinfo.getIpAddress();

		return String.format("%d.%d.%d.%d", (i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff), (i >> 24 & 0xff));
	}

	// returns the last non-loopback IPv4 address of an interface that is up
	@SuppressLint("NewApi")
	public String getLocalAddress()
	{
		String IP = null;
		Enumeration<NetworkInterface> enumeration;

		try
		{
			enumeration = NetworkInterface.getNetworkInterfaces();
		}
		catch (SocketException e)
		{
			return IP;
		}

		try
		{
			while (enumeration.hasMoreElements())
			{
				NetworkInterface nif = enumeration.nextElement();

				Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();

				while (inetAddresses.hasMoreElements())
				{
					InetAddress inetAddress = inetAddresses.nextElement();

					if (nif.isUp() && !inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address)
					{
						IP = inetAddress.getHostAddress().toString();
					}
				}
			}

			return IP;

		}
		catch (SocketException e)
		{
		}

		return IP;
	}

	/**
	 * A null result from both lookups leaves localIp and the SDK address unchanged.
	 */
	public int updateLocalIp()
	{
		// refresh local ip
		String ip = getWifiIp();

		if (ip == null || ip.equalsIgnoreCase("0.0.0.0") || ip.equalsIgnoreCase(""))
		{

			ip = getLocalAddress();

		}

		// Acting only on a change keeps a stable address from re-sending the broadcast every 2 s.
		if (ip != null && !localIp.equalsIgnoreCase(ip))
		{
			localIp = ip;

			p2ptransdk.P2PSetLocalAddr(ip, 0);

			Intent intent = new Intent("com.auvilink.resetclient");
			context.sendBroadcast(intent);
			Log.d("debug", "strIP:" + ip);
		}

		return 0;
	}

	@Override
	public void run()
	{

		while (!stopRequested)
		{
			if (updateLocalIp() <= 0)
			{
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
				}

			}
		}
		running = false;
	}

	int start(Context cts)
	{
		context = cts;
		running = true;
		stopRequested = false;

		thread = new Thread(this);
		thread.start();
		return 0;
	}

	/**
	 * Only valid after start, since thread is null before. It interrupts the sleep and waits for
	 * both the join and running to clear.
	 */
	int stop()
	{
		stopRequested = true;
		thread.interrupt(); // ends the 2 s sleep at once

		try
		{
			thread.join();
			while (running)
				Thread.sleep(1);
		}
		catch (InterruptedException e)
		{

		}

		return 0;
	}

	public String getIp()
	{
		return localIp;
	}
}
