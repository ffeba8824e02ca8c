package star.statusalldownloader;

import android.support.v4.app.Fragment;

/**
 * Support-library base of the app's fragments.
 */
public class BaseFragment extends Fragment {
}
