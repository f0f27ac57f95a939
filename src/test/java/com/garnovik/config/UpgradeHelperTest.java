package com.garnovik.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.garnovik.AppTestBase;
import com.garnovik.egocar.MainActivity;
import com.garnovik.egocar.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpgradeHelperTest extends AppTestBase {
	private MainActivity activity;

	/** Opens the map as a logged-in user, lets its version check end and gives the update dialog, if any. */
	private AlertDialog openMap() throws Exception {
		login("13800000001", "123456");
		activity = start(MainActivity.class, null);
		// The check runs on its own thread, held in a private field. Joining it (for up to 10
		// seconds) and then idling the main looper lets the dialog it posts actually show.
		Field check = Class.forName("com.garnovik.fragment.HomeFragment").getDeclaredField("checkVersionThread");
		check.setAccessible(true);
		((Thread) check.get(activity.getFragmentManager().findFragmentById(R.id.main_content))).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		// Dialogs already dismissed stay in the shown list, so only one still showing counts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && "发现新版本".equals(shadowOf((AlertDialog) d).getTitle())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void newerVersionOffersDownloadEqualOneDoesNot() throws Exception {
		AlertDialog dialog = openMap(); // the data's version 2 is above the manifest's versionCode 1
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://clw.vendor.example/mobile/android/AXEgoCar.apk", view.getDataString());

		// the map's view made again (its fragment detached and attached) does not start the ended check again
		Fragment home = activity.getFragmentManager().findFragmentById(R.id.main_content);
		// Detach followed by attach recreates the view but keeps the same fragment instance.
		activity.getFragmentManager().beginTransaction().detach(home).commitNow();
		activity.getFragmentManager().beginTransaction().attach(home).commitNow();
		assertNotNull(activity.findViewById(R.id.bmapView));

		// The backend's version now equals versionCode 1, so no dialog should be offered.
		backendWith("\"latestVersionCode\": 2", "\"latestVersionCode\": 1");
		// Forgets the first run's dialog, so openMap can only find one shown by this run.
		ShadowDialog.reset();
		assertNull(openMap());
	}
}
