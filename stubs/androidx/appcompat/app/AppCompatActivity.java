// Stand-in for AndroidX appcompat's AppCompatActivity, which no registry here serves: the
// platform's Activity, with its own action bar, does all that MainActivity calls.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
