package callbacks;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activities that host the wizard fragments (BasePresenterFragment): a
 * fragment tells its host when it becomes current on resume, and asks which fragment is visible
 * before it opens a dialog.
 */
public interface FragmentCallbacks {
    void setCurrentFragment(Fragment fragment);

    Fragment getVisibleFragment();
}
