package activitybase;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's activities that host the form fragments (androidx fragments).
 */
public class BaseActivityShim extends FragmentActivity {
}
