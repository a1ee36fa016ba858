package org.telbenor.wearreminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher does, from the manifest's launcher activity, and
 * prints what its screen shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Spinner reminders = activity.findViewById(R.id.remindersImportanceSpinner);
		Spinner otherContent = activity.findViewById(R.id.otherContentImportanceSpinner);
		Button button = activity.findViewById(R.id.button);
		System.out.println(activity.getTitle() + " (" + launcher.getName() + ")\n  Reminders: " + reminders.getSelectedItem()
				+ "\n  Other content: " + otherContent.getSelectedItem() + "\n  [" + button.getText() + "]");
	}
}
