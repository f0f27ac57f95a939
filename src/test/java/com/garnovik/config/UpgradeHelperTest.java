package com.garnovik.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.garnovik.AppTestBase;
import com.garnovik.egocar.MainActivity;
import com.garnovik.egocar.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

public class UpgradeHelperTest extends AppTestBase {
	private MainActivity activity;

	/** Opens the map as a logged-in user, lets its version check end and gives the update dialog, if any. */
	private AlertDialog openMap() throws Exception {
		login("13800000001", "123456");
		activity = start(MainActivity.class, null);
		Field check = Class.forName("com.garnovik.fragment.HomeFragment").getDeclaredField("checkVersionThread");
		check.setAccessible(true);
		((Thread) check.get(activity.getFragmentManager().findFragmentById(R.id.main_content))).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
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

		File data = File.createTempFile("backend-data", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/backend-data.json").toPath()),
				StandardCharsets.UTF_8).replace("\"latestVersionCode\": 2", "\"latestVersionCode\": 1")
				.getBytes(StandardCharsets.UTF_8));
		backend.stop();
		backend = BackendServer.start(Integer.getInteger("backend.port"), data);
		ShadowDialog.reset();
		assertNull(openMap());
	}
}
