/*
 * Checks that VisitRights keeps its general value in system settings, not only in its cached
 * instance: a fresh instance reads 0 and writes nothing, setGeneral stores 2, and another fresh
 * instance reads that 2 back.
 */
package com.garnovik.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.garnovik.AppTestBase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppConfigTest extends AppTestBase {

	/** A new process: the cached instance is gone. */
	private static AppConfig.VisitRights fresh() throws Exception {
		// Reflection nulls the static cache, so the following getInstance builds a new object.
		Field instance = AppConfig.VisitRights.class.getDeclaredField("visitRights");
		instance.setAccessible(true);
		instance.set(null, null);
		return AppConfig.VisitRights.getInstance();
	}

	@Test
	public void visitRightsKeptInSystemSettings() throws Exception {
		assertEquals(0, (int) fresh().getGeneral());
		assertNull(Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				"GarnoVik_Rights_General")); // reading writes nothing
		AppConfig.VisitRights.getInstance().setGeneral(2);
		assertEquals(2, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
				"GarnoVik_Rights_General", 0));
		assertEquals(2, (int) fresh().getGeneral());
	}
}
