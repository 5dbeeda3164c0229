/*
 * Tests DatabaseHelper against a Robolectric context by adding, listing, updating, deleting and
 * clearing device rows, and by checking that inserts fail once the table is dropped. Rows are
 * compared as one "|"-joined string of every DeviceTable field.
 */
package com.normevia.windcrane.db;

import static org.junit.Assert.assertEquals;

import com.normevia.windcrane.WindCraneTestCase;
import com.normevia.windcrane.infos.DeviceTable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest extends WindCraneTestCase {

	private final DatabaseHelper mDb = new DatabaseHelper(context());

	@Test
	public void addListUpdateDeleteAndClearDevices() {
		assertEquals(1, mDb.addDevice(device("1", "Alpha", 1, 0, "55.5")));
		assertEquals(0, mDb.addDevice(device("1", "Other", 0, 0, "1")));
		assertEquals(1, mDb.addDevice(device("2", "Bravo", 0, 0, "1")));
		assertEquals("1|Site|Alpha|online|-60|55.5|10.0|45|0|1|m/s", describe(mDb.getAllDevices().get(0)));

		mDb.updateDevice("1", 1);
		assertEquals(1, mDb.getAllDevices().get(0).getFavorite());
		DeviceTable changed = device("ignored", "Alpha 2", 2, 0, "50");
		changed.setStatus("offline");
		// The id "ignored" in changed is not applied; the row keeps id "1", and its favorite goes
		// from 1 back to 0.
		mDb.updateDevice("1", changed);
		assertEquals("1|Site|Alpha 2|offline|-60|50|10.0|45|0|2|m/s", describe(mDb.getAllDevices().get(0)));

		assertEquals(1, mDb.deleteDevice("2"));
		List<DeviceTable> left = mDb.getAllDevices();
		assertEquals(1, left.size());
		assertEquals(1, mDb.clearDevices());
		assertEquals(0, mDb.getAllDevices().size());
		mDb.closeDB();
		// The add still returns 1 after closeDB.
		assertEquals(1, mDb.addDevice(device("3", "Charlie", 0, 0, "1")));
	}

	@Test
	public void dropDataBaseRemovesTheTable() {
		mDb.addDevice(device("1", "Alpha", 0, 0, "1"));
		mDb.DropDataBase();
		// After the table is dropped, the add returns -1.
		assertEquals(-1, mDb.addDevice(device("2", "Bravo", 0, 0, "1")));
	}

	private static String describe(DeviceTable d) {
		return d.getDeviceId() + "|" + d.getSiteName() + "|" + d.getDeviceName() + "|" + d.getStatus() + "|" + d.getSignal() + "|"
				+ d.getMaxA1() + "|" + d.getAvgA1() + "|" + d.getThreshold() + "|" + d.getFavorite() + "|" + d.getDeviceType() + "|"
				+ d.getMeasure();
	}
}
