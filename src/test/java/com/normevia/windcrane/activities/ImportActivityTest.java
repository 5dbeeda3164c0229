/*
 * Checks the import screen, which takes free text of IMEIs, looks each one up in the feed, stores
 * it and then finishes, along with the main list that later shows the stored devices. The second
 * test covers the dialog for empty text and an import that stops at an IMEI the feed doesn't know.
 */
package com.normevia.windcrane.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.normevia.windcrane.R;
import com.normevia.windcrane.WindCraneTestCase;
import com.normevia.windcrane.db.DatabaseHelper;
import com.normevia.windcrane.infos.DeviceTable;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest extends WindCraneTestCase {

	@Test
	public void importStoresEachImeiInTurnThenListShowsAll() throws Exception {
		startFeed();
		ActivityController<MainActivity> controller = launchMain();
		MainActivity main = controller.get();
		click(main, R.id.layout_red);
		click(main, R.id.tv_menu_import);
		ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// The IMEIs are separated by a leading newline, a comma, another newline, an asterisk and
		// spaces, and all four still get stored.
		type(importer, R.id.et_device_list, "\n351000000000001,351000000000002\n351000000000003*  351000000000004");
		click(importer, R.id.tv_import);
		waitUntil(importer::isFinishing);
		StringBuilder stored = new StringBuilder();
		for (DeviceTable device : new DatabaseHelper(main).getAllDevices())
			stored.append(device.getDeviceId()).append(':').append(device.getDeviceType()).append(device.getFavorite()).append(' ');
		// Each entry reads id, colon, then type and favorite as two digits; for example "01" is
		// type 0 with favorite 1, both taken from the feed.
		assertEquals("351000000000001:10 351000000000002:20 351000000000003:01 351000000000004:00 ", stored.toString());

		// Pausing and resuming the main screen makes it show the newly stored devices by name.
		controller.pause().resume();
		assertEquals(Arrays.asList("Alpha Crane", "Bravo Crane", "Charlie Crane"), rows(main, R.id.tv_device_name).subList(0, 3));
	}

	@Test
	public void emptyTextAndUnknownImeiShowTheirDialogs() throws Exception {
		startFeed();
		ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
		click(importer, R.id.tv_import);
		assertEquals("Notification|Please type IMEI number and then try again", dialogText(latestDialog()));

		type(importer, R.id.et_device_list, "351000000000001 999");
		click(importer, R.id.tv_import);
		waitUntil(() -> dialogText(latestDialog()).contains("Invalid IMEI: 999"));
		// The IMEI typed before 999 is stored even though the later one fails, and the screen
		// stays open.
		assertEquals(1, new DatabaseHelper(importer).getAllDevices().size());
		assertFalse(importer.isFinishing());
	}
}
