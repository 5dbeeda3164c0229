/*
 * Exercises the main device list under Robolectric. The tests cover launch from the launcher
 * intent, the all, favorites, red and amber tabs, sorting, the drawer, pull-to-refresh against the
 * feed, row contents and row actions, and the detail screen a row opens. Devices stored through
 * the base class before launch are what the list shows. The helpers at the end move the drawer
 * frame by frame and send a synthetic finger drag to the pull-to-refresh view.
 */
package com.normevia.windcrane.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.normevia.windcrane.R;
import com.normevia.windcrane.WindCraneTestCase;
import com.normevia.windcrane.db.DatabaseHelper;
import com.normevia.windcrane.infos.DeviceTable;
import com.quanetor.jo.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WindCraneTestCase {

	@Test
	public void appStartsFromLauncherWithStoredDevicesByName() {
		// With nothing stored the list is empty and the no-devices text shows.
		MainActivity empty = launchMain().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_devices).getVisibility());
		assertEquals(0, listView(empty).getAdapter().getCount());

		store(device("2", "Zulu", 0, 0, "10"), device("1", "Alpha", 0, 0, "20"));
		MainActivity main = launchMain().get();
		// The rows come back ordered by name although Zulu was stored first.
		assertEquals(Arrays.asList("Alpha", "Zulu"), rows(main, R.id.tv_device_name));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_no_devices).getVisibility());
	}

	@Test
	public void tabsListTheirDevicesAndMarkTheChosenTab() {
		store(device("1", "Alpha", 0, 1, "10"), device("2", "Bravo", 1, 0, "60"));
		MainActivity main = launchMain().get();

		click(main, R.id.layout_amber);
		// No device has type 2 yet, so the amber tab is empty and shows the no-devices text.
		assertEquals(Collections.emptyList(), rows(main, R.id.tv_device_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_devices).getVisibility());

		// Charlie is stored after launch and still appears once amber is chosen again, so choosing
		// a tab reads the database afresh.
		store(device("3", "Charlie", 2, 0, "50"));
		click(main, R.id.layout_red);
		assertEquals(Arrays.asList("Bravo"), rows(main, R.id.tv_device_name));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_no_devices).getVisibility());
		// The chosen tab gets white text, a bright mark and a visible indicator, while the others
		// keep gray text, a dark mark and a hidden indicator.
		assertEquals(color(R.color.white), ((TextView) main.findViewById(R.id.tv_red)).getCurrentTextColor());
		assertEquals(color(R.color.gray1), ((TextView) main.findViewById(R.id.tv_amber)).getCurrentTextColor());
		assertEquals(R.drawable.circle_red, background(main.findViewById(R.id.view_mark_red)));
		assertEquals(R.drawable.circle_orange_dark, background(main.findViewById(R.id.view_mark_amber)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_indicator_red).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.view_indicator_amber).getVisibility());

		click(main, R.id.layout_amber);
		assertEquals(Arrays.asList("Charlie"), rows(main, R.id.tv_device_name));
		click(main, R.id.layout_favorites);
		assertEquals(Arrays.asList("Alpha"), rows(main, R.id.tv_device_name));
		// The favorites tab's mark is star while chosen and star_dark once another tab is chosen.
		assertEquals(R.drawable.star, background(main.findViewById(R.id.view_mark_favorites)));
		click(main, R.id.layout_all);
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(main, R.id.tv_device_name));
		assertEquals(color(R.color.gray1), ((TextView) main.findViewById(R.id.tv_favorites)).getCurrentTextColor());
		assertEquals(R.drawable.star_dark, background(main.findViewById(R.id.view_mark_favorites)));
	}

	@Test
	public void sortByNameOrGustAndReverseOnSecondTap() {
		store(device("1", "Alpha", 1, 0, "30"), device("2", "Mike", 1, 0, "50"), device("3", "Zulu", 0, 0, "10"));
		MainActivity main = launchMain().get();
		View sortMenu = main.findViewById(R.id.layout_sort);

		// The sort button toggles the sort menu open and shut.
		click(main, R.id.view_sort);
		assertEquals(View.VISIBLE, sortMenu.getVisibility());
		click(main, R.id.view_sort);
		assertEquals(View.INVISIBLE, sortMenu.getVisibility());

		click(main, R.id.view_sort);
		// The list starts sorted by name ascending, so this first tap on name sort reverses it to
		// Z to A; picking a sort also closes the menu.
		click(main, R.id.tv_sort_name);
		assertEquals(Arrays.asList("Zulu", "Mike", "Alpha"), rows(main, R.id.tv_device_name));
		assertEquals(View.INVISIBLE, sortMenu.getVisibility());
		click(main, R.id.tv_sort_name);
		assertEquals(Arrays.asList("Alpha", "Mike", "Zulu"), rows(main, R.id.tv_device_name));

		// The gust sort puts the highest max first (50, 30, 10), and a second tap gives 10, 30,
		// 50.
		click(main, R.id.tv_sort_max);
		assertEquals(Arrays.asList("Mike", "Alpha", "Zulu"), rows(main, R.id.tv_device_name));
		click(main, R.id.tv_sort_max);
		assertEquals(Arrays.asList("Zulu", "Alpha", "Mike"), rows(main, R.id.tv_device_name));
		// The red tab keeps the current gust order for its two type 1 devices: Alpha at 30, then
		// Mike at 50.
		click(main, R.id.layout_red);
		assertEquals(Arrays.asList("Alpha", "Mike"), rows(main, R.id.tv_device_name));
	}

	@Test
	public void drawerMenuOpensAndClosesAndItsItemsStartAddAndImport() {
		MainActivity main = launchMain().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The drawer's second child is the menu that slides out.
		View menu = drawer.getChildAt(1);

		toggleDrawer(main);
		assertTrue(drawer.isDrawerOpen(menu));
		toggleDrawer(main);
		assertFalse(drawer.isDrawerOpen(menu));

		toggleDrawer(main);
		click(main, R.id.tv_menu_add_device);
		settle(drawer);
		// Choosing a menu item starts its activity and closes the drawer.
		assertEquals(AddDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(drawer.isDrawerOpen(menu));

		toggleDrawer(main);
		click(main, R.id.tv_menu_import);
		settle(drawer);
		assertEquals(ImportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(drawer.isDrawerOpen(menu));
	}

	@Test
	public void pullDownRefetchesEveryDeviceStoresAndResorts() throws Exception {
		startFeed();
		File alpha = new File(mFeedFolder, "351000000000003.json");
		// The test edits Alpha's feed file in the temporary copy, turning 20.3 into 60.3, so after
		// the refresh Alpha's max is above Bravo's and it comes first under the gust sort.
		Files.write(alpha.toPath(), new String(Files.readAllBytes(alpha.toPath()), "UTF-8").replace("20.3", "60.3").getBytes("UTF-8"));
		// The stored names and max values differ from the feed's, so the rows after the refresh
		// show whether the data was fetched anew.
		store(device("351000000000003", "Old Alpha", 0, 1, "1"), device("351000000000001", "A Bravo", 0, 0, "2"));
		MainActivity main = launchMain().get();
		click(main, R.id.tv_sort_max);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_device_list);

		drag(list, 300);
		// Child 0 is the top progress bar: it is visible while the refresh runs and hidden once
		// every device has answered.
		assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
		waitUntil(() -> list.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("Alpha Crane", "Bravo Crane"), rows(main, R.id.tv_device_name));
		// The feed makes Alpha Crane type 2, and its row turns orange.
		assertEquals(color(R.color.orange), ((ColorDrawable) listView(main).getChildAt(0).findViewById(R.id.layout_main).getBackground()).getColor());
		DeviceTable stored = new DatabaseHelper(main).getAllDevices().get(0);
		// The stored row takes its name, max and type from the feed but keeps the favorite flag it
		// had.
		assertEquals("Alpha Crane|60.3|2|1", stored.getDeviceName() + "|" + stored.getMaxA1() + "|" + stored.getDeviceType() + "|" + stored.getFavorite());
	}

	@Test
	public void tabChangedDuringRefreshLeavesItsRowsAlone() throws Exception {
		startFeed();
		store(device("351000000000003", "Alpha", 0, 0, "1"), device("351000000000001", "Bravo", 1, 1, "2"));
		MainActivity main = launchMain().get();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_device_list);

		drag(list, 300);
		// Red is chosen while the refresh runs.
		click(main, R.id.layout_red);
		waitUntil(() -> list.getChildAt(0).getVisibility() == View.GONE);
		// Afterwards the red tab still shows the stored name Bravo, and the first stored device
		// keeps favorite 0 rather than taking Bravo's 1.
		assertEquals(Arrays.asList("Bravo"), rows(main, R.id.tv_device_name));
		assertEquals(0, new DatabaseHelper(main).getAllDevices().get(0).getFavorite());
	}

	@Test
	public void pullUpEndsRefreshAndFeedDownEndsItWithDialog() throws Exception {
		startFeed().stop();
		store(device("351000000000001", "Alpha", 0, 0, "10"));
		ActivityController<MainActivity> controller = launchMain();
		MainActivity main = controller.get();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_device_list);

		// Child 2 is the bottom bar, and it is hidden again as soon as the upward drag ends.
		drag(list, -300);
		assertEquals(View.GONE, list.getChildAt(2).getVisibility());
		// With the feed stopped, the pull-down refresh fails, shows the connection dialog and
		// hides the top bar.
		drag(list, 300);
		waitUntil(() -> latestDialog() != null);
		assertEquals("Notification|Please make sure you have a valid internet connection", dialogText(latestDialog()));
		assertEquals(View.GONE, list.getChildAt(0).getVisibility());

		// After recreation the same dialog shows again, with its text and its OK button title.
		controller.recreate();
		idle();
		assertEquals("Notification|Please make sure you have a valid internet connection", dialogText(latestDialog()));
		assertEquals("OK", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void rowShowsDeviceReadingsColourStarAndItsMenu() {
		DeviceTable offline = device("3", "Charlie", 0, 1, "");
		offline.setStatus("offline");
		store(device("1", "Alpha", 1, 0, "55.5"), device("2", "Bravo", 2, 0, "50"), offline);
		MainActivity main = launchMain().get();
		View alpha = listView(main).getChildAt(0);

		// The info line joins the site name and id with the status in capitals; the average gets
		// the unit appended, and the max label carries the unit in brackets.
		assertEquals("Site 1, ONLINE", text(alpha, R.id.tv_info));
		assertEquals("10.0m/s", text(alpha, R.id.tv_avg));
		assertEquals("55.5", text(alpha, R.id.tv_max));
		assertEquals("Wind gust(m/s)", text(alpha, R.id.tv_max_measure));
		// Signal -60 from device() gives signal_4; Charlie has the same signal but is offline and
		// gets no_signal.
		assertEquals(R.drawable.signal_4, background(alpha.findViewById(R.id.view_signal)));
		assertEquals(R.drawable.empty_star, background(alpha.findViewById(R.id.view_star)));
		// The rows are in name order: Alpha is type 1 and red, Bravo is type 2 and orange, Charlie
		// is type 0 and green.
		int[] colours = { R.color.red, R.color.orange, R.color.green };
		for (int i = 0; i < 3; i++)
			assertEquals(color(colours[i]), ((ColorDrawable) listView(main).getChildAt(i).findViewById(R.id.layout_main).getBackground()).getColor());

		View charlie = listView(main).getChildAt(2);
		assertEquals("Site 3, OFFLINE", text(charlie, R.id.tv_info));
		assertEquals(R.drawable.no_signal, background(charlie.findViewById(R.id.view_signal)));
		assertEquals(R.drawable.fill_star, background(charlie.findViewById(R.id.view_star)));
		// Charlie is offline with an empty max, and its max block is hidden.
		assertEquals(View.INVISIBLE, charlie.findViewById(R.id.layout_max).getVisibility());

		View rowMenu = alpha.findViewById(R.id.layout_menu_detail);
		// Each tap on the row's menu toggles its detail menu.
		alpha.findViewById(R.id.layout_menu).performClick();
		assertEquals(View.VISIBLE, rowMenu.getVisibility());
		alpha.findViewById(R.id.layout_menu).performClick();
		assertEquals(View.INVISIBLE, rowMenu.getVisibility());
	}

	@Test
	public void starTogglesFavouriteAndLeavesFavoritesTab() {
		store(device("1", "Alpha", 0, 0, "10"));
		MainActivity main = launchMain().get();
		listView(main).getChildAt(0).findViewById(R.id.layout_menu).performClick();
		listView(main).getChildAt(0).findViewById(R.id.layout_favorites).performClick();
		idle();
		// The star writes the toggled flag to storage and redraws the row's star filled.
		assertEquals(1, new DatabaseHelper(main).getAllDevices().get(0).getFavorite());
		assertEquals(R.drawable.fill_star, background(listView(main).getChildAt(0).findViewById(R.id.view_star)));

		click(main, R.id.layout_favorites);
		assertEquals(Arrays.asList("Alpha"), rows(main, R.id.tv_device_name));
		// Unstarring inside the favorites tab removes the row at once and leaves the tab empty.
		listView(main).getChildAt(0).findViewById(R.id.layout_favorites).performClick();
		idle();
		assertEquals(0, new DatabaseHelper(main).getAllDevices().get(0).getFavorite());
		assertEquals(Collections.emptyList(), rows(main, R.id.tv_device_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_devices).getVisibility());
	}

	@Test
	public void deleteAsksThenOkRemovesAndCancelKeeps() {
		store(device("1", "Alpha", 0, 0, "10"), device("2", "Bravo", 0, 0, "10"));
		ActivityController<MainActivity> controller = launchMain();
		listView(controller.get()).getChildAt(0).findViewById(R.id.layout_delete).performClick();
		idle();
		controller.recreate();
		idle();
		// A delete confirmation opened before recreation is not showing afterwards.
		assertFalse(latestDialog().isShowing());

		MainActivity main = controller.get();
		listView(main).getChildAt(0).findViewById(R.id.layout_delete).performClick();
		idle();
		AlertDialog dialog = latestDialog();
		// The confirmation names the device in its title and has an empty message.
		assertEquals("Are you sure you want to delete device Alpha?|", dialogText(dialog));
		// Cancel leaves both the list and the database unchanged, while OK removes the device from
		// both.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Alpha", "Bravo"), rows(main, R.id.tv_device_name));
		assertEquals(2, new DatabaseHelper(main).getAllDevices().size());

		listView(main).getChildAt(0).findViewById(R.id.layout_delete).performClick();
		idle();
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Bravo"), rows(main, R.id.tv_device_name));
		assertEquals("Bravo", new DatabaseHelper(main).getAllDevices().get(0).getDeviceName());
	}

	@Test
	public void rowOpensDetailThatLoadsSharesAndCloses() {
		store(device("351000000000001", "Alpha", 0, 0, "10"));
		MainActivity main = launchMain().get();
		// Tapping the row's main area opens the detail screen, which loads that device's display
		// address.
		listView(main).getChildAt(0).findViewById(R.id.layout_main).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceDetailActivity.class.getName(), started.getComponent().getClassName());

		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, started).setup().get();
		String url = "http://user.devicefeed.example/display/351000000000001";
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView_device)).getLastLoadedUrl());

		// Share starts a chooser wrapping a send intent whose text begins with that address and a
		// newline.
		detail.findViewById(R.id.view_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(url + "\n"));

		detail.findViewById(R.id.view_back).performClick();
		assertTrue(detail.isFinishing());
	}

	private static void toggleDrawer(MainActivity main) {
		click(main, R.id.view_menu);
		settle(main.findViewById(R.id.drawer_layout));
	}

	/** Runs the drawer's slide, frame by frame, as drawing would. */
	private static void settle(View drawer) {
		// Each computeScroll advances the drawer's slide one step, and idle lets the looper
		// deliver; 20 steps at 500 ms of looper time each run 10 s of simulated time.
		for (int i = 0; i < 20; i++) {
			drawer.computeScroll();
			idle();
		}
	}

	/** A finger's drag over the view, down for a positive distance. */
	private static void drag(View view, int distance) {
		// A drag of 300 goes down at the centre, moves to +60, +120, +180, +240 and +300 at 10 ms
		// steps, and lifts at +300 at 60 ms.
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y + distance * i / 5f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, y + distance, 0));
	}
}
