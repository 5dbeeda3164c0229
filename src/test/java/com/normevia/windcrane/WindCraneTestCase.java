package com.normevia.windcrane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normevia.windcrane.activities.MainActivity;
import com.normevia.windcrane.db.DatabaseHelper;
import com.normevia.windcrane.infos.DeviceTable;
import com.quanetor.jo.widget.pulltorefresh.PullToRefreshListView;

import feedstub.DeviceFeedStub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: stored devices, the launch through the launcher intent, the looper and what the screen shows. */
public abstract class WindCraneTestCase {

	private DeviceFeedStub mFeed;
	/** The devices folder that the feed stand-in reads: a copy of stubs/devices that a test may change. */
	protected File mFeedFolder;

	/** Starts the device feed stand-in and points the JVM's HTTP proxy at it. */
	protected DeviceFeedStub startFeed() throws IOException {
		// Each test gets its own copy, so files a test edits leave stubs/devices as it is.
		mFeedFolder = Files.createTempDirectory("devices").toFile();
		// Relative to the working folder; if stubs/devices is missing, listFiles gives null and
		// this loop throws.
		for (File file : new File("stubs/devices").listFiles())
			Files.copy(file.toPath(), new File(mFeedFolder, file.getName()).toPath());
		mFeed = new DeviceFeedStub(0, mFeedFolder);
		// These properties are JVM-wide; HTTP clients that honour them send their requests to the
		// stub, whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mFeed.getPort()));
		return mFeed;
	}

	@After
	public void stopFeed() {
		if (mFeed != null)
			mFeed.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Only id, name, type, favourite and gust max vary; the rest is fixed, e.g. signal "-60" and
	 * measure "m/s".
	 */
	protected static DeviceTable device(String id, String name, int type, int favorite, String max) {
		DeviceTable device = new DeviceTable();
		device.setDeviceId(id);
		device.setSiteName("Site");
		device.setDeviceName(name);
		device.setStatus("online");
		device.setSignal("-60");
		device.setMaxA1(max);
		device.setAvgA1("10.0");
		device.setThreshold("45");
		device.setFavorite(favorite);
		device.setDeviceType(type);
		device.setMeasure("m/s");
		return device;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Each add must return 1, so a refused row fails the test here.
	 */
	protected static void store(DeviceTable... devices) {
		DatabaseHelper db = new DatabaseHelper(context());
		for (DeviceTable device : devices)
			assertEquals(1, db.addDevice(device));
	}

	/** Starts the activity that the manifest's launcher intent names. */
	protected static ActivityController<MainActivity> launchMain() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// Fails if the manifest's launcher points anywhere but MainActivity.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller;
	}

	protected static void idle() {
		// Advances the main looper's clock by 500 ms and runs whatever falls due, delayed posts
		// included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Lets the network threads answer and the main looper deliver, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of a 20 ms sleep, about 10 s of real time, idling the looper each
		// round.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogText(AlertDialog dialog) {
		// Joined as "title|message", so both parts are checked in one comparison.
		return shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	protected static ListView listView(MainActivity activity) {
		idle();
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_device_list)).getRefreshableView();
	}

	/** The rows that the list shows, as the text of the given view in each. */
	protected static List<String> rows(MainActivity activity, int textId) {
		ListView list = listView(activity);
		List<String> texts = new ArrayList<String>();
		// Only rows laid out as child views count, not every item in the adapter.
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		return texts;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static int color(int colorId) {
		return context().getResources().getColor(colorId);
	}

	/** The resource that a view's background was made from. */
	protected static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
