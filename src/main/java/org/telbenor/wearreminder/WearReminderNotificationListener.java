/*
 * Mirrors notifications posted by one watched package as this app's own notifications, picking
 * priority and channel from the stored settings. It keeps each source and its mirror linked, so
 * dismissing either one removes the other. Two parallel vectors pair each mirror's sort key ("wr"
 * plus its id) with the source's key at the same index. Settings are reread from the "storage"
 * file on every posted notification, and any change clears all pairings. onListenerConnected must
 * run first, because it creates the channels, the vectors and the file reference.
 */
package org.telbenor.wearreminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class WearReminderNotificationListener extends NotificationListenerService {

	/**
	 * Holds the last id handed out; it rises by one for each new source, so ids start at 1.
	 */
	int id = 0;
	int notifyId = 0;
	/**
	 * Holds tags such as "wr5"; index n pairs with index n of assistantVector, so the two vectors
	 * are always added to and removed from together.
	 */
	Vector<String> wrVector;
	Vector<String> assistantVector;
	File file;
	int remindersImportance = 4;
	int otherContentImportance = 1;
	/**
	 * The value -1 never equals a stored level from 0 to 4, so the first posted notification
	 * always records the current settings.
	 */
	int previousRemindersImportance = -1;
	int previousOtherContentImportance = -1;
	boolean isReminder = false;

	public WearReminderNotificationListener() {
	}

	@Override
	public void onListenerConnected() {
		super.onListenerConnected();
		createNotificationChannel();
		wrVector = new Vector<String>();
		assistantVector = new Vector<String>();
		file = new File(this.getExternalFilesDir(null), "storage");
	}

	@Override
	public void onNotificationPosted(StatusBarNotification notification) {
		super.onNotificationPosted(notification);

		// Only the watched package is mirrored; posts from every other package are ignored.
		if (!notification.getPackageName().equals("com.google.android.googlequicksearchbox")) return;

		try {
			// The file is read on every post so that changes made in MainActivity apply without a
			// reconnect; if the read fails, the last values read stay in effect.
			DataInputStream inFile = new DataInputStream(new FileInputStream(file));
			remindersImportance = inFile.readInt();
			otherContentImportance = inFile.readInt();
			inFile.close();
		} catch (Exception e) {

		}
		// When the settings change, all pairings are dropped, so later updates of earlier sources
		// are treated as new and get fresh ids.
		if (remindersImportance != previousRemindersImportance || otherContentImportance != previousOtherContentImportance) {
			wrVector = new Vector<String>();
			assistantVector = new Vector<String>();
			previousRemindersImportance = remindersImportance;
			previousOtherContentImportance = otherContentImportance;
		}

		Bundle extras = notification.getNotification().extras;
		// From API 26 a reminder is recognised by one fixed channel id; on older versions, by a
		// non-empty subtext.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			isReminder = notification.getNotification().getChannelId().equals("OpaChannel_11");
		} else {
			isReminder = !extras.getCharSequence("android.subText", "").toString().equals("");
		}

		int importance = 0;
		if (isReminder && (remindersImportance == 0)) return;
		if (isReminder) {
			importance = remindersImportance;
		} else {
			importance = otherContentImportance;
			if (otherContentImportance == 0) return;
		}

		int priority = NotificationCompat.PRIORITY_MIN;
		// Levels 1 to 4 map to compat priorities, which decide how the notification is shown below
		// API 26, where channels do not exist; for example, level 4 gives PRIORITY_HIGH and
		// channel "104".
		switch (importance) {
			case 1:
				priority = NotificationCompat.PRIORITY_MIN;
				break;
			case 2:
				priority = NotificationCompat.PRIORITY_LOW;
				break;
			case 3:
				priority = NotificationCompat.PRIORITY_DEFAULT;
				break;
			case 4:
				priority = NotificationCompat.PRIORITY_HIGH;
				break;
		}

		String title = extras.getCharSequence("android.title", "").toString();
		String contents = extras.getCharSequence("android.text", "").toString();

		String aID = notification.getKey();
		// This is an update to a source that is already mirrored. The id is recovered from its tag
		// (for example, "wr12" gives 12), so notify replaces the existing mirror instead of adding
		// a second one. If parsing fails, a fresh id is used.
		if (assistantVector.contains(aID)) {
			for (int x = 0; x < assistantVector.size(); x++) {
				if (assistantVector.elementAt(x).equals(aID)) {
					String tag = wrVector.elementAt(x);
					try {
						notifyId = Integer.parseInt(tag.substring(2));
					} catch (NumberFormatException e) {
						id += 1;
						notifyId = id;
					}
					break;
				}
			}
		} else {
			// This is a new source, so the next id is taken and the pair is recorded at the same
			// index in both vectors.
			id += 1;
			notifyId = id;
			wrVector.add("wr" + notifyId);
			assistantVector.add(aID);
		}

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		// The channel id "10" + importance matches a channel created in createNotificationChannel;
		// for example, importance 2 gives "102". The sort key carries the tag that
		// onNotificationRemoved uses to find the pair.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "10" + importance)
				.setSmallIcon(R.drawable.wearreminder_icon)
				.setContentTitle(title).setPriority(priority)
				.setContentText(contents).setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contents))
				.setSortKey("wr" + notifyId);
		notificationManager.notify(notifyId, builder.build());
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification notification) {
		super.onNotificationRemoved(notification);

		String searchID = "";
		// When one of this app's mirrors is dismissed, its sort key identifies the pair; the
		// source is cancelled by its key and the pair is dropped.
		if (notification.getPackageName().equals("org.telbenor.wearreminder")) {
			searchID = notification.getNotification().getSortKey();
			if (wrVector.contains(searchID)) {
				for (int n = 0; n < wrVector.size(); n++) {
					if (wrVector.elementAt(n).equals(searchID)) {
						String aID = assistantVector.elementAt(n);
						cancelNotification(aID);
						assistantVector.removeElementAt(n);
						wrVector.removeElementAt(n);
						break;
					}
				}
			}
		}

		// When a source is removed, its paired tag is looked up and the active notifications are
		// scanned for a mirror with that sort key. The pair is dropped only if a matching mirror
		// is found and cancelled.
		if (notification.getPackageName().equals("com.google.android.googlequicksearchbox")) {
			searchID = notification.getKey();
			if (assistantVector.contains(searchID)) {
				for (int n = 0; n < assistantVector.size(); n++) {
					if (assistantVector.elementAt(n).equals(searchID)) {
						String tag = wrVector.elementAt(n);
						StatusBarNotification[] notifications = getActiveNotifications();
						for (int x = 0; x < notifications.length; x++) {
							if (tag.equals(notifications[x].getNotification().getSortKey())) {
								cancelNotification(notifications[x].getKey());
								assistantVector.removeElementAt(n);
								wrVector.removeElementAt(n);
								return;
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Creates four channels, "101" to "104", with rising importance, and enables vibration only on
	 * the upper two. It runs on every connect, and creating a channel whose id already exists does
	 * not add a duplicate.
	 */
	private void createNotificationChannel() {
		// Create the notification channels, only on API 26+
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationManager notificationManager = getSystemService(NotificationManager.class);

			NotificationChannel channel = null;
			for (int n = 1; n <= 4; n++) {
				switch (n) {
					case 1:
						channel = new NotificationChannel("101", "Wear Reminder - Low", NotificationManager.IMPORTANCE_MIN);
						channel.setDescription("Wear Reminder - Low");
						channel.enableVibration(false);
						break;
					case 2:
						channel = new NotificationChannel("102", "Wear Reminder - Medium", NotificationManager.IMPORTANCE_LOW);
						channel.setDescription("Wear Reminder - Medium");
						channel.enableVibration(false);
						break;
					case 3:
						channel = new NotificationChannel("103", "Wear Reminder - High", NotificationManager.IMPORTANCE_DEFAULT);
						channel.setDescription("Wear Reminder - High");
						channel.enableVibration(true);
						break;
					case 4:
						channel = new NotificationChannel("104", "Wear Reminder - Urgent", NotificationManager.IMPORTANCE_HIGH);
						channel.setDescription("Wear Reminder - Urgent");
						channel.enableVibration(true);
						break;
				}
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

}
