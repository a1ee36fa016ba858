/*
 * Robolectric tests of WearReminderNotificationListener, which copies notifications from the
 * Google app into its own channels 101 to 104 at the levels picked in MainActivity. A notification
 * on the OpaChannel_11 channel counts as a reminder and any other as other content; level 0 gives
 * no copy and level n gives channel "10n". Each test connects a fresh listener and posts sources
 * through show and post, which first make a notification active and then hand it to
 * onNotificationPosted; copies are read back from the NotificationManager shadow by id, starting
 * at 1 in the order sources are first mirrored.
 */
package org.telbenor.wearreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class WearReminderNotificationListenerTest {

	/**
	 * Only notifications from this package get copies; posts from other packages are ignored.
	 */
	private static final String GOOGLE = "com.google.android.googlequicksearchbox";

	private WearReminderNotificationListener listener;
	private ShadowNotificationListenerService active;
	private ShadowNotificationManager posted;

	@Before
	public void connect() {
		listener = Robolectric.setupService(WearReminderNotificationListener.class);
		// Called directly, as the system would after binding; it creates the four channels checked
		// in connectingCreatesTheChannels.
		listener.onListenerConnected();
		active = shadowOf(listener);
		posted = shadowOf(listener.getSystemService(NotificationManager.class));
	}

	/** Picks the levels on the settings screen, as the user does. */
	private void pick(int reminders, int otherContent) {
		MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
		((Spinner) settings.findViewById(R.id.remindersImportanceSpinner)).setSelection(reminders);
		((Spinner) settings.findViewById(R.id.otherContentImportanceSpinner)).setSelection(otherContent);
		// Idling delivers the spinners' selection callbacks, so the levels are stored before the
		// next post reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the notification active under the package, as the system shows it, and returns the newest with its key. */
	private StatusBarNotification show(String packageName, int id, Notification notification) {
		// The returned key identifies the notification; the loop fetches the StatusBarNotification
		// the listener itself reports for it, or null if none matches.
		String key = active.addActiveNotification(packageName, id, notification);
		StatusBarNotification shown = null;
		for (StatusBarNotification sbn : listener.getActiveNotifications()) {
			if (sbn.getKey().equals(key)) shown = sbn;
		}
		return shown;
	}

	private StatusBarNotification post(String packageName, int id, String channel, String title) {
		StatusBarNotification source = show(packageName, id, new Notification.Builder(listener, channel)
				.setContentTitle(title).setContentText(title + " text").build());
		listener.onNotificationPosted(source);
		return source;
	}

	private boolean isActive(StatusBarNotification notification) {
		for (StatusBarNotification sbn : listener.getActiveNotifications()) {
			if (sbn.getKey().equals(notification.getKey())) return true;
		}
		return false;
	}

	@Test
	public void connectingCreatesTheChannels() {
		NotificationManager manager = listener.getSystemService(NotificationManager.class);
		assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel("101").getImportance());
		assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("102").getImportance());
		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("103").getImportance());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("104").getImportance());
	}

	@Test
	public void mirrorsAtTheChosenLevel() {
		// No levels are picked, so the defaults apply: a reminder goes to channel 104 with high
		// priority.
		post(GOOGLE, 7, "OpaChannel_11", "Reminder");
		Notification copy = posted.getNotification(1);
		assertEquals("104", copy.getChannelId());
		assertEquals("Reminder", copy.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("Reminder text", copy.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals("Reminder text", copy.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		assertEquals(Notification.PRIORITY_HIGH, copy.priority);
		// Masked because other flags may also be set on the built notification.
		assertEquals(Notification.FLAG_AUTO_CANCEL, copy.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals("wr1", copy.getSortKey());
	}

	@Test
	public void levelsAreRereadOnEachPostAndOnlyTheGoogleAppIsMirrored() {
		// Reminders at level 0 give no copy, and the other package is ignored, so nothing is
		// posted; other content at level 3 then goes to channel 103.
		pick(0, 3);
		post(GOOGLE, 7, "OpaChannel_11", "Reminder");
		post("com.example.other", 8, "other", "Mail");
		assertEquals(0, posted.size());

		post(GOOGLE, 9, "other", "News");
		assertEquals("103", posted.getNotification(1).getChannelId());
		assertEquals(Notification.PRIORITY_DEFAULT, posted.getNotification(1).priority);

		pick(2, 0);
		post(GOOGLE, 10, "other", "Weather");
		assertEquals(1, posted.size());
		// Key 7 was never mirrored before, so it takes the next copy id, 2, on channel 102.
		post(GOOGLE, 7, "OpaChannel_11", "Reminder");
		assertEquals("102", posted.getNotification(2).getChannelId());
		assertEquals(Notification.PRIORITY_LOW, posted.getNotification(2).priority);
	}

	@Test
	public void aRepostReplacesItsCopy() {
		post(GOOGLE, 7, "OpaChannel_11", "Reminder");
		post(GOOGLE, 8, "other", "News");
		// The same package and id give the same key, so copy 1 is replaced and the count stays at
		// 2.
		post(GOOGLE, 7, "OpaChannel_11", "Reminder again");
		assertEquals(2, posted.size());
		assertEquals("Reminder again", posted.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void dismissingACopyCancelsItsSource() {
		StatusBarNotification source = post(GOOGLE, 7, "OpaChannel_11", "Reminder");
		StatusBarNotification other = post(GOOGLE, 8, "other", "News");
		// The copy must be active under the listener's own package with id 1 before its removal is
		// reported; only its source, not the News one, may end up cancelled.
		listener.onNotificationRemoved(show(listener.getPackageName(), 1, posted.getNotification(1)));
		assertFalse(isActive(source));
		assertTrue(isActive(other));
	}

	@Test
	public void removingASourceCancelsItsCopy() {
		StatusBarNotification source = post(GOOGLE, 7, "OpaChannel_11", "Reminder");
		post(GOOGLE, 8, "other", "News");
		// Both copies are made active so that cancelling one can be told apart from cancelling
		// all.
		StatusBarNotification copy = show(listener.getPackageName(), 1, posted.getNotification(1));
		StatusBarNotification otherCopy = show(listener.getPackageName(), 2, posted.getNotification(2));
		listener.onNotificationRemoved(source);
		assertFalse(isActive(copy));
		assertTrue(isActive(otherCopy));
	}
}
