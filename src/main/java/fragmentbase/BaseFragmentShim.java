package fragmentbase;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's androidx fragments.
 */
public class BaseFragmentShim extends Fragment {
}
