/*
 * Shows two dropdowns that choose how strongly reminder and non-reminder notifications from a
 * watched app are mirrored, plus a button that opens the system notification-listener access
 * screen. Both choices are stored as two ints in a file named "storage" in the app's external
 * files directory, with the reminders value written first. WearReminderNotificationListener reads
 * the same file in the same order. On every resume the settings are reloaded and the screen is
 * rebuilt.
 */
package org.telbenor.wearreminder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

	/**
	 * Appears in the About toast.
	 */
	String version = "1.05";

	File file;
	/**
	 * Holds a spinner position from 0 to 4, where 0 means no notifications and 4 the strongest
	 * level. These defaults stay in place when the file is missing or too short.
	 */
	int remindersImportance = 4;
	int otherContentImportance = 1;
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The path and name must match what the listener reads.
		file = new File(getExternalFilesDir(null), "storage");
		try {
			// If the file holds fewer than eight bytes, readInt throws and the current field
			// values are kept.
			DataInputStream inFile = new DataInputStream(new FileInputStream(file));
			remindersImportance = inFile.readInt();
			otherContentImportance = inFile.readInt();
			inFile.close();
		} catch (Exception e) {

		}

		setContentView(R.layout.activity_main);

		// List order matters because the index is the stored level, which the listener maps to a
		// priority and a channel id; for example, index 3 becomes channel "103".
		List<String> items = new ArrayList<>();
		items.add("No notifications");
		items.add("Low - minimize notifications");
		items.add("Medium - no sound/vibration");
		items.add("High - sound/vibration");
		items.add("Urgent - sound/vibration + pop-up");

		// Both spinners share this one adapter, so they offer the same five levels.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_dropdown_item_1line_18sp, items);

		Spinner remindersSpinner = findViewById(R.id.remindersImportanceSpinner);
		remindersSpinner.setAdapter(adapter);
		remindersSpinner.setSelection(remindersImportance);
		remindersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				remindersImportance = position;
				try {
					// Both values are rewritten each time in a fixed order, so the file always
					// holds the full pair; the other spinner's listener writes the same layout.
					DataOutputStream outFile = new DataOutputStream(new FileOutputStream(file));
					outFile.writeInt(remindersImportance);
					outFile.writeInt(otherContentImportance);
					outFile.close();
				} catch (Exception e) {

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Spinner otherContentSpinner = findViewById(R.id.otherContentImportanceSpinner);
		otherContentSpinner.setAdapter(adapter);
		otherContentSpinner.setSelection(otherContentImportance);
		otherContentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				otherContentImportance = position;
				try {
					DataOutputStream outFile = new DataOutputStream(new FileOutputStream(file));
					outFile.writeInt(remindersImportance);
					outFile.writeInt(otherContentImportance);
					outFile.close();
				} catch (Exception e) {

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Button button = findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener service gets no callbacks until the user grants notification access
				// on this screen.
				Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_about) {
			Toast.makeText(this, "Wear Reminder version " + version
					+ "\n(c) Jane Doe & Example Labs 2020\njane.doe@mail.example", Toast.LENGTH_LONG).show();
			return true;
		}
		// Any other menu item is left to the default handling.
		return super.onOptionsItemSelected(item);
	}

}
