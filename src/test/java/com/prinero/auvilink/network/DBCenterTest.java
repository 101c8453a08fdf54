/*
 * Adds two devices through the DBCenter singleton, renames one and deletes the other. It then
 * reads the "localdevice" table directly to check that only UID-A is left, with the new name and
 * the password it was added with.
 */
package com.prinero.auvilink.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A visitor's devices: renaming one and deleting another touch only that device's row. */
@RunWith(RobolectricTestRunner.class)
public class DBCenterTest {

	@Test
	public void deleteRemovesOnlyThatDeviceAndRenameKeepsTheRow() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DBCenter center = DBCenter.getInstance();
		center.addDevice("door", "UID-A", "addmin", "pa", null, "1");
		center.addDevice("yard", "UID-B", "addmin", "pb", null, "0");
		center.updateCameraName("UID-A", "front door");
		center.deleteDevice("UID-B");

		// The table is read through a separate DbUtils handle, so the check does not rest on
		// DBCenter's own queries.
		List<DBCenter.LocalDevice> rows = DbUtils.create(context, "localdevice").findAll(DBCenter.LocalDevice.class);
		assertEquals(1, rows.size());
		assertEquals("UID-A", rows.get(0).uid);
		assertEquals("front door", rows.get(0).name);
		assertEquals("pa", rows.get(0).password);
	}
}
