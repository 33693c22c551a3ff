/*
 * Checks the caller service end to end with a small SQLite phone book that setUp writes under
 * DisplayConfig.cacheRoot. startPbs saves the SYSSETTING_PBS_demo settings, runs the script call
 * that starts PhoneStateService, and builds that service from the captured intent. call and hangUp
 * then drive the shadow TelephonyManager's call state. overlay reads the caller view back from the
 * shadow WindowManager, and dialtimes reads the recent table of the same database file. startPbs
 * must run first, because call, hangUp and tearDown all reach the service through the service
 * field.
 */
package com.calvolia.adapter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.TestApp;
import com.calvolia.adapter.data.DataStore;
import com.calvolia.display.DisplayConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateServiceTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);
	private Application app;
	private ServiceController<PhoneStateService> service;
	private File dbFile;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dbFile = new File(DisplayConfig.cacheRoot + "demo/jsdata/phones.db");
		// openOrCreateDatabase does not create missing folders, so the jsdata folder is made
		// first.
		dbFile.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		// Only the book table is made here; dialtimes later reads a recent table, so the service
		// must create that table when it records a call.
		db.execSQL("create table book (mobile text, name text, dept text)");
		db.execSQL("insert into book values ('13800000001', 'Alice', 'Sales')");
		db.close();
	}

	@After
	public void tearDown() {
		if (service != null) {
			hangUp();
			service.destroy();
		}
	}

	/** SYSSETTING_PBS_demo: boot flag, db file, table, where-column, two result columns, mode 1 (record recent calls), recent table, data path, encode flag. */
	private void startPbs(String encode) {
		// The last element is the encode flag as the string "false" or "true";
		// DisplayConfig.cacheRoot is passed as the data path, so the service is pointed at the
		// folder setUp wrote into.
		DataStore.save("SYSSETTING_PBS_demo", null, new String[] { "false", "phones.db", "book", "mobile", "name", "dept", "1", "recent", DisplayConfig.cacheRoot, encode }, null, 0, 0);
		TestApp.run("$m.startPBS()");
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PhoneStateService.class.getName(), start.getComponent().getClassName());
		// create followed by startCommand(0, 1) runs onCreate and then onStartCommand with no
		// flags and start id 1, as the system would after startService.
		service = Robolectric.buildService(PhoneStateService.class, start).create().startCommand(0, 1);
	}

	private void call(String number) {
		TelephonyManager tm = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing state with a number is what makes the service look the caller up; the shadow
		// passes the change to listeners registered on this manager.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	private void hangUp() {
		TelephonyManager tm = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	/** The two lines of the caller overlay on screen, or null when there is none. */
	private String overlay() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// Every view added through the WindowManager is scanned, and the overlay is recognised by
		// its shape alone: a LinearLayout with exactly two children, the first a TextView.
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 2 && ((LinearLayout) v).getChildAt(0) instanceof TextView) {
				LinearLayout l = (LinearLayout) v;
				// The two lines are joined with "|", so an empty first line gives "|" followed by
				// the number.
				return ((TextView) l.getChildAt(0)).getText() + "|" + ((TextView) l.getChildAt(1)).getText();
			}
		}
		return null;
	}

	private String dialtimes(String number) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery("select dialtimes from recent where mobile = ?", new String[] { number });
			try {
				// null means the number has no row in recent, that is, it was never recorded.
				return c.moveToFirst() ? c.getString(0) : null;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	@Test
	public void aRingingNumberIsShownAndCountedUntilStopPbs() {
		startPbs("false");
		call("13800000001");
		assertEquals("Alice|Sales", overlay());
		assertEquals("1", dialtimes("13800000001"));
		hangUp();
		assertNull(overlay());
		call("13800000001");
		// A second ring of the same number raises the count from 1 to 2, so each ring adds one.
		assertEquals("2", dialtimes("13800000001"));
		hangUp();

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PhoneStateService.class);
		// PhoneStateService is listed as running in the shadow ActivityManager before stopPBS
		// runs, and the next check expects stopPBS to stop that service.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		TestApp.run("$m.stopPBS()");
		assertEquals(PhoneStateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// A ring after the service is destroyed must leave no overlay and keep the count at 2.
		call("13800000001");
		// Cleared so tearDown does not hang up on or destroy the already destroyed service a
		// second time.
		service = null;
		assertNull(overlay());
		assertEquals("2", dialtimes("13800000001"));
	}

	@Test
	public void aNumberNotFoundShowsTheNumberAloneAndIsNotRecorded() {
		startPbs("false");
		call("13900000000");
		// For an unknown number the first line is empty and the second holds the number, and no
		// recent row is made.
		assertEquals("|13900000000", overlay());
		assertNull(dialtimes("13900000000"));
	}

	@Test
	public void withEncodeOnTheNumberIsLookedUpInThePasswordDatabase() {
		startPbs("true");
		call("13800000001");
		assertEquals("Alice|Sales", overlay());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// With encode on, the test expects a _sqldb_meta table in the file afterwards and checks
		// only that it exists.
		assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where name = '_sqldb_meta'", null));
		db.close();
	}

	@Test
	public void aServiceMadeAgainAfterThePreferenceFallbackLooksInTheSameFolder() {
		// With cacheRoot null the data path saved by startPbs is null too, so each service must
		// find its folder another way; the second service, built after the first is destroyed,
		// must still reach the same database.
		DisplayConfig.cacheRoot = null;
		startPbs("true");
		service.destroy();
		startPbs("true");
		call("13800000001");
		assertEquals("Alice|Sales", overlay());
	}
}
