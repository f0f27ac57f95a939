package com.garnovik.egocar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovik.AppTestBase;
import com.garnovik.config.AppConfig;
import com.garnovik.config.SysBaseData;
import com.garnovik.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the SIM, recharge and order tests: a device with an SD card, photos, orders. */
abstract class SimTestBase extends AppTestBase {

	/** Android's media provider, which a camera intent's file Uri is handed to (it answers with no content Uri). */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		public Bundle call(String m, String a, Bundle e) { return new Bundle(); }
	}

	@Before
	public void device() {
		// Makes external storage report as mounted, so code that checks for an SD card before
		// writing photos goes on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen of the app started (camera and gallery requests are passed over). */
	static Intent waitStarted(Activity a) throws InterruptedException {
		// A one-element array because the lambda may only capture effectively final locals; it
		// keeps the found intent across polls.
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// Each started intent is taken off the queue. Ones with no component, such as camera
			// and gallery requests, are dropped, and the loop stops at the first one that names a
			// screen.
			for (Intent i; next[0] == null && (i = nextStarted(a)) != null;) {
				next[0] = i.getComponent() == null ? null : i;
			}
			return next[0] != null;
		});
		return next[0];
	}

	private static IntentForResult choose(Activity a, int image, int item) {
		click(a, image);
		// The photo tap opens a popup window, so the click must come first; the chosen item is
		// found in that window's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		// The request the app started for a result, needed to answer it with receiveResult.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Taps an ID photo, picks the gallery and returns a picture through the content resolver. */
	static void pickFromGallery(Activity a, int image) throws Exception {
		IntentForResult r = choose(a, image, R.id.from_gallery);
		// The view id goes into the Uri, so each ID photo gets its own Uri.
		Uri uri = Uri.parse("content://media/external/images/media/" + image);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Registered before the result is delivered, so the app can already read the picture when
		// it handles the result.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** As pickFromGallery, then waits for the upload's message. */
	static void fromGallery(Activity a, int image) throws Exception {
		// Counted before the pick, so the wait below needs a new toast and an earlier one cannot
		// end it.
		int toasts = ShadowToast.shownToastCount();
		pickFromGallery(a, image);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** Taps an ID photo, picks the camera, which leaves a w×h picture in the upload folder; waits for the upload. */
	static void fromCamera(Activity a, int image, int w, int h) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		IntentForResult r = choose(a, image, R.id.take_picture);
		// The camera result below carries no intent, so the picture has to be at this path before
		// the result is delivered.
		try (FileOutputStream out = new FileOutputStream(new File(AppConfig.UPLOAD_FILE, "temp.jpg"))) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** Adds an order as the recharge and plan screens post it; returns its id. */
	static String order(String productID, String mobile, String realAuthID) throws Exception {
		// Recharges pass an empty realAuthID and card purchases an empty mobile, as the tests call
		// it.
		String body = HttpRequest.getContent("http://app.example/app/sim/order/add/?token=" + SysBaseData.getInstance().getToken()
				+ "&productID=" + productID + "&mobile=" + mobile + "&realAuthID=" + realAuthID + "&stringA=x");
		return new JSONObject(body).getJSONObject("data").getString("orderID");
	}
}
