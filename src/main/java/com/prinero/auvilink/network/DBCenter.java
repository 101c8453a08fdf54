package com.prinero.auvilink.network;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.prinero.auvilink.bean.EntityBase;
import com.prinero.auvilink.mainapp.AppConst;

import java.util.List;

/**
 * The devices kept on the phone itself: those a visitor (not logged in) adds by hand, one row per
 * device id in the database "localdevice" of the application. Database errors are only printed.
 */
public class DBCenter
{
	static DBCenter instance = new DBCenter();

	public static DBCenter getInstance()
	{
		return instance;
	}

	private DbUtils getDb()
	{
		return DbUtils.create(AppConst.getInstance(), "localdevice");
	}

	/**
	 * A device added again under the same id replaces its earlier row.
	 */
	public void addDevice(String name, String uid, String role, String psw, String shareBy, String deviceType)
	{
		LocalDevice device = new LocalDevice();
		device.uid = uid;
		device.name = name;
		device.role = role;
		device.password = psw;
		device.shareBy = shareBy;
		device.deviceType = deviceType;
		try
		{
			DbUtils db = getDb();
			db.delete(LocalDevice.class, WhereBuilder.b("uid", "==", uid));
			db.save(device);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for a device that is not stored here (one the account's list holds).
	 */
	public void updatePassword(String uid, String psw)
	{
		try
		{
			DbUtils db = getDb();
			LocalDevice device = db.findFirst(Selector.from(LocalDevice.class).where("uid", "==", uid));
			if (device != null)
			{
				device.password = psw;
				db.update(device);
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for a device that is not stored here.
	 */
	public void updateCameraName(String uid, String name)
	{
		try
		{
			DbUtils db = getDb();
			LocalDevice device = db.findFirst(Selector.from(LocalDevice.class).where("uid", "==", uid));
			if (device != null)
			{
				device.name = name;
				db.update(device);
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	public void deleteDevice(String uid)
	{
		try
		{
			getDb().delete(LocalDevice.class, WhereBuilder.b("uid", "==", uid));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Puts every device stored here into CameraManager (a device already there is kept as it is).
	 */
	public void loadDevices()
	{
		try
		{
			List<LocalDevice> devices = getDb().findAll(LocalDevice.class);
			for (int i = 0; devices != null && i < devices.size(); i++)
			{
				LocalDevice device = devices.get(i);
				CameraManager.addCamera(device.uid, device.name, device.password, device.deviceType, false, device.shareBy);
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Forgets every device stored here.
	 */
	public void clearUserData()
	{
		try
		{
			getDb().deleteAll(LocalDevice.class);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * One stored device, with the values addDevice was given.
	 */
	public static class LocalDevice extends EntityBase
	{
		public String uid;
		public String name;
		public String role;
		public String password;
		public String shareBy;
		public String deviceType;
	}
}
