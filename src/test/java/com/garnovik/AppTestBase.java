package com.garnovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garnovik.config.SysBaseData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Runs each test against a fresh backend replacement and a logged-out app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		// The port comes from the backend.port system property.
		backend = BackendServer.start(Integer.getInteger("backend.port"), new File("stubs/backend-data.json"));
		// SysBaseData is one shared instance, so each test starts logged out with no vehicles left
		// over from an earlier test.
		SysBaseData.getInstance().clearLoginDataFromPreferences(RuntimeEnvironment.getApplication());
		SysBaseData.getInstance().getVehiclelist().clear();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Starts the backend again on a copy of its data with one text replaced; what the calls stored is gone. */
	protected void backendWith(String text, String replacement) throws Exception {
		File data = File.createTempFile("backend-data", ".json");
		data.deleteOnExit();
		// Replaces every occurrence of text, not just the first.
		Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/backend-data.json").toPath()),
				StandardCharsets.UTF_8).replace(text, replacement).getBytes(StandardCharsets.UTF_8));
		// The old server is stopped first so the new one can bind the same port.
		backend.stop();
		backend = BackendServer.start(Integer.getInteger("backend.port"), data);
	}

	/** Starts the stopped backend again, keeping the logins and order messages it had. */
	protected void restartBackend() throws Exception {
		BackendServer down = backend;
		backend = BackendServer.start(Integer.getInteger("backend.port"), new File("stubs/backend-data.json"));
		// putAll overwrites, so kept entries replace any with the same key from the data file.
		backend.tokens.putAll(down.tokens);
		backend.orderMessages.putAll(down.orderMessages);
	}

	/** Logs in through the backend and hands its answer to the app, as LoginActivity does. */
	protected void login(String mobile, String password) throws Exception {
		// The URL is built without encoding, so mobile and password must need no escaping.
		String body = com.garnovik.http.HttpRequest.getContent("http://app.example/app/mobile/login/?mobile="
				+ mobile + "&password=" + password);
		JSONObject data = new JSONObject(body).getJSONObject("data").getJSONObject("appLoginData");
		SysBaseData.getInstance().setLoginData(RuntimeEnvironment.getApplication(), data, false);
	}

	/** Lets the main looper and the worker threads run until the condition holds (or 10 s pass). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			// Runs posted main-thread work first, since the app's callbacks land there.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Drains work the activity posted during setup.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Runs whatever the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
