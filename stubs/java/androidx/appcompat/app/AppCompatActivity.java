package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX AppCompat's AppCompatActivity (no registry here serves the AAR): a plain
 * Activity, which is all the screens use of it.
 */
public class AppCompatActivity extends Activity {
}
