package com.normevia.windcrane.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.normevia.windcrane.R;
import com.normevia.windcrane.WindCraneTestCase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WindCraneTestCase {

	@Test
	public void appStartsFromLauncherWithStoredDevicesByName() {
		MainActivity empty = launchMain().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_devices).getVisibility());
		assertEquals(0, listView(empty).getAdapter().getCount());

		store(device("2", "Zulu", 0, 0, "10"), device("1", "Alpha", 0, 0, "20"));
		MainActivity main = launchMain().get();
		assertEquals(Arrays.asList("Alpha", "Zulu"), rows(main, R.id.tv_device_name));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_no_devices).getVisibility());
	}
}
