/*
 * Exercises the map home screen inside MainActivity. startMap logs in, starts the activity, fills
 * the activity and map fields the tests and info share, and waits until the default vehicle's info
 * window shows and the version check thread has ended. The tests then choose vehicles from the
 * title dialog and refresh the info window, send the find-car SMS, whose refresh thread shows
 * three progress dialogs, and turn the following of the device location on and off. Time-driven
 * work is advanced by idling the main looper rather than by waiting.
 */
package com.garnovik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.garnovik.AppTestBase;
import com.garnovik.egocar.MainActivity;
import com.garnovik.egocar.R;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends AppTestBase {
	private MainActivity activity;
	private MapView map;

	/**
	 * Every test calls this first; info and the fields depend on it.
	 */
	private void startMap() throws Exception {
		login("13800000001", "123456");
		activity = start(MainActivity.class, null);
		map = activity.findViewById(R.id.bmapView);
		HomeFragment home = (HomeFragment) activity.getFragmentManager().findFragmentById(R.id.main_content);
		// the default vehicle is shown on resume; the upgrade check is done before the test's dialogs
		waitFor(() -> map.findViewById(R.id.tvDeviceName1) != null && !home.checkVersionThread.isAlive());
		// Runs main-thread work posted during startup, so its dialogs and toasts are out of the
		// way before the test acts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a text from the map's info window; it throws a NullPointerException when no window
	 * shows that id.
	 */
	private String info(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void chooseVehicleShowsPositionAndRefreshes() throws Exception {
		Locale.setDefault(Locale.GERMANY); // numbers written with a decimal comma
		startMap();
		click(activity, R.id.tvTitle);
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Items list vehicles in the order the backend returns them; the second has no position.
		assertEquals("京A12345", chooser.getItems()[0]);
		assertEquals("860000000000002", chooser.getItems()[1]);
		chooser.clickOnItem(1);
		// Choosing the vehicle without a position toasts, moves the title to it and removes the
		// info window.
		waitForToast("没有找到位置信息!");
		assertEquals("860000000000002", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		assertNull(map.findViewById(R.id.tvDeviceName1));

		click(activity, R.id.tvTitle);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> map.findViewById(R.id.tvDeviceName1) != null);
		assertEquals("京A12345", info(R.id.tvDeviceName1));
		// With the German default locale set above, the speed still has a decimal point, so it is
		// not formatted with the default locale.
		assertEquals("36.5 km/h", info(R.id.tvSpeed));
		assertEquals(" 已设防", info(R.id.tvStatus));
		// The time is written as yyyy-MM-dd HH:mm:ss.
		assertTrue(info(R.id.tvCreatTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// The refresh gives an equal text, so success is judged by a new view instance replacing
		// the shown one.
		Object shown = map.findViewById(R.id.tvDeviceName1);
		click(activity, R.id.btn_refresh);
		waitFor(() -> map.findViewById(R.id.tvDeviceName1) != shown);
		assertNotSame(shown, map.findViewById(R.id.tvDeviceName1));
		assertEquals("京A12345", info(R.id.tvDeviceName1));
	}

	@Test
	public void findCarSendsSmsAndRefreshesThreeTimes() throws Exception {
		startMap();
		// The shadow records the last SMS sent; null means none was sent.
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		click(activity, R.id.btn_find_car);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = dialog.findViewById(R.id.etInput);
		assertEquals("14700000001", input.getText().toString());
		// Ten digits are refused with a toast before any SMS goes out.
		input.setText("1470000000");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("手机号码不正确!", ShadowToast.getTextOfLatestToast());
		assertNull(sms.getLastSentTextMessageParams());

		// Progress dialogs shown so far are counted, so the refresh thread's three can be checked
		// as a difference.
		long before = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
		click(activity, R.id.btn_find_car);
		// Confirming the prefilled number sends the text wz to it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("14700000001", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("wz", sms.getLastSentTextMessageParams().getText());
		// the refresh thread sleeps 5 s around each request: wake it instead of waiting
		waitFor(() -> {
			// Each poll interrupts every live RefreshThread; the wait ends only when none is alive
			// and exactly three more progress dialogs were shown.
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof HomeFragment.RefreshThread && t.isAlive()) {
					t.interrupt();
					running = true;
				}
			}
			return !running && ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
					.count() == before + 3;
		});
		assertEquals(before + 3, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
	}

	@Test
	public void myPositionFollowsLocationUntilPressedAgain() throws Exception {
		startMap();
		// The shadowed LocationManager hands out the last known GPS fix set here.
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.5);
		here.setLongitude(114.3);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		BaiduMap baiduMap = map.getMap();
		// The first press turns on the my-location layer and centres the map on the fix, 30.5 by
		// 114.3.
		click(activity, R.id.btn_my_position);
		assertTrue(baiduMap.isMyLocationEnabled());
		assertEquals(30.5, baiduMap.getLocationData().latitude, 1e-9);
		assertEquals(114.3, baiduMap.getMapStatus().target.longitude, 1e-9);
		here.setLatitude(31.0);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// One second of looper time is enough for the new latitude 31.0 to be read and followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(31.0, baiduMap.getMapStatus().target.latitude, 1e-9);

		// The second press turns the layer off; after three more seconds the data still holds
		// 31.0, so the later fix at 32.0 is no longer read.
		click(activity, R.id.btn_my_position);
		assertFalse(baiduMap.isMyLocationEnabled());
		here.setLatitude(32.0);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(31.0, baiduMap.getLocationData().latitude, 1e-9);
	}
}
