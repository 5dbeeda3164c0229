/*
 * Drives the add-device screen under Robolectric: typing an IMEI and searching fetches that device
 * from the feed the base class starts, shows its readings, and adding stores it. The first test
 * follows a found online device through an add and a duplicate add, then a search started by the
 * Enter key that finds an offline device. The second covers empty input, an add before any search,
 * a feed that has stopped, and an IMEI the feed doesn't know. waitUntil polls because the answers
 * come on network threads.
 */
package com.normevia.windcrane.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.normevia.windcrane.R;
import com.normevia.windcrane.WindCraneTestCase;
import com.normevia.windcrane.db.DatabaseHelper;
import com.normevia.windcrane.infos.DeviceTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest extends WindCraneTestCase {

	private AddDeviceActivity mAdd;

	@Test
	public void searchShowsTheFeedsDeviceAndAddStoresItOnce() throws Exception {
		startFeed();
		mAdd = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		type(mAdd, R.id.et_imei, "351000000000001");
		click(mAdd, R.id.tv_search_device);
		// The screen fills in only after the main looper delivers the network answer, so the test
		// waits on the device name before reading the other fields.
		waitUntil(() -> shown(R.id.tv_device_name).equals("Bravo Crane"));
		assertEquals("North Pier", shown(R.id.tv_site_name));
		assertEquals("online", shown(R.id.tv_status));
		assertEquals("-57dBm", shown(R.id.tv_signal_strength));
		assertEquals("2026-12-01 10:00:00", shown(R.id.tv_last_update));
		assertEquals(R.drawable.signal_5, signalIcon());
		assertEquals(R.drawable.rect_round_green, background(mAdd.findViewById(R.id.layout_dev_info)));

		click(mAdd, R.id.tv_add_device);
		assertEquals(mAdd.getString(R.string.new_device_added), ShadowToast.getTextOfLatestToast());
		DeviceTable stored = new DatabaseHelper(mAdd).getAllDevices().get(0);
		// One joined comparison covers every field the add copies from the search answer; the
		// signal is stored without the "dBm" the screen appends.
		assertEquals("351000000000001|Bravo Crane|1|55.5|48.2|45|m/s|-57", stored.getDeviceId() + "|" + stored.getDeviceName() + "|"
				+ stored.getDeviceType() + "|" + stored.getMaxA1() + "|" + stored.getAvgA1() + "|" + stored.getThreshold() + "|"
				+ stored.getMeasure() + "|" + stored.getSignal());
		// A second add of the same IMEI must bring up the duplicate dialog instead of storing
		// again.
		click(mAdd, R.id.tv_add_device);
		assertEquals("Notification|This device already exists.", dialogText(latestDialog()));

		type(mAdd, R.id.et_imei, "351000000000004");
		// Enter on the IMEI field starts a search just as the search button does.
		mAdd.findViewById(R.id.et_imei).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> shown(R.id.tv_status).equals("offline"));
		assertEquals("-112dBm", shown(R.id.tv_signal_strength));
		assertEquals(R.drawable.no_signal, signalIcon());
		assertEquals(R.drawable.rect_round_red, background(mAdd.findViewById(R.id.layout_dev_info)));
	}

	@Test
	public void emptyImeiAddBeforeSearchUnknownImeiAndNetworkErrorAnswer() throws Exception {
		mAdd = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		click(mAdd, R.id.tv_search_device);
		assertEquals("Notification|Please type IMEI number and then try again", dialogText(latestDialog()));
		click(mAdd, R.id.tv_add_device);
		assertEquals("Notification|You have to search device. Please try again.", dialogText(latestDialog()));

		// Starting and stopping at once leaves the proxy pointing at a port that no longer
		// answers, so the search fails and shows the failure text.
		startFeed().stop();
		type(mAdd, R.id.et_imei, "351000000000003");
		click(mAdd, R.id.tv_search_device);
		waitUntil(() -> mAdd.findViewById(R.id.tv_failed).getVisibility() == View.VISIBLE);

		// A new feed resets the proxy to its own port, so the same IMEI now resolves and the
		// failure text hides.
		startFeed();
		click(mAdd, R.id.tv_search_device);
		waitUntil(() -> mAdd.findViewById(R.id.tv_failed).getVisibility() == View.GONE);
		type(mAdd, R.id.et_imei, "999");
		click(mAdd, R.id.tv_search_device);
		waitUntil(() -> mAdd.findViewById(R.id.tv_failed).getVisibility() == View.VISIBLE);
		// An unknown IMEI also hides the add button.
		assertEquals(View.GONE, mAdd.findViewById(R.id.tv_add_device).getVisibility());
	}

	private String shown(int id) {
		return text(mAdd.getWindow().getDecorView(), id);
	}

	private int signalIcon() {
		return shadowOf(((ImageView) mAdd.findViewById(R.id.iv_signal_strength)).getDrawable()).getCreatedFromResId();
	}
}
