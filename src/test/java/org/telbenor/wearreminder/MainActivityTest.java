/*
 * Robolectric tests of MainActivity's settings screen, whose two spinners each choose an
 * importance level, one for reminders and one for other content. The tests check the default picks
 * and that levels already in the storage file are shown when the screen is created. They also
 * check that any pick writes both levels back, and that the button and the About menu item open
 * the expected settings screen and toast. The tests read and write that file directly as two ints,
 * the same form the activity uses.
 */
package org.telbenor.wearreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The same path the activity uses: two ints written with DataOutputStream, the reminders level
	 * first, then the other-content level.
	 */
	private final File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "storage");

	private static Spinner spinner(MainActivity activity, int id) {
		return activity.findViewById(id);
	}

	private static void assertLevels(MainActivity activity, int reminders, int otherContent) {
		assertEquals(reminders, spinner(activity, R.id.remindersImportanceSpinner).getSelectedItemPosition());
		assertEquals(otherContent, spinner(activity, R.id.otherContentImportanceSpinner).getSelectedItemPosition());
	}

	/**
	 * Reads the two ints in the order they were written; throws EOFException if the file holds
	 * fewer than eight bytes.
	 */
	private int[] stored() throws Exception {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		int[] levels = {in.readInt(), in.readInt()};
		in.close();
		return levels;
	}

	@Test
	public void showsTheStoredLevelsOrTheDefaults() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Spinner reminders = spinner(activity, R.id.remindersImportanceSpinner);
		// Five levels, so selected positions run from 0 to 4.
		assertEquals(5, reminders.getCount());
		assertEquals("Urgent - sound/vibration + pop-up", reminders.getSelectedItem());
		assertEquals("Low - minimize notifications", spinner(activity, R.id.otherContentImportanceSpinner).getSelectedItem());

		// Writing 0 and 3 before building a second activity shows that stored levels replace the
		// defaults when the screen is created.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeInt(0);
		out.writeInt(3);
		out.close();
		assertLevels(Robolectric.buildActivity(MainActivity.class).setup().get(), 0, 3);
	}

	@Test
	public void pickingALevelStoresBothLevels() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		spinner(controller.get(), R.id.remindersImportanceSpinner).setSelection(2);
		// Selection callbacks arrive as posted messages, so the main looper must be idled before
		// the file holds the new levels.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, stored()[0]);
		// Picking only the reminders level still writes both; the other level stays at its default
		// position 1.
		assertEquals(1, stored()[1]);

		spinner(controller.get(), R.id.otherContentImportanceSpinner).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, stored()[0]);
		assertEquals(3, stored()[1]);

		controller.pause().resume();
		assertLevels(controller.get(), 2, 3);
		// pause and resume keep the levels on the existing activity, while a fresh activity reads
		// them back from the file.
		assertLevels(Robolectric.buildActivity(MainActivity.class).setup().get(), 2, 3);
	}

	@Test
	public void buttonOpensNotificationAccess() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.button).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void aboutShowsTheVersion() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("About", menu.findItem(R.id.action_about).getTitle());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wear Reminder version 1.05\n(c) "));
	}
}
