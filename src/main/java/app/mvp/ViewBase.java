package app.mvp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a screen's layout for BasePresenterFragment.
 */
public interface ViewBase {
    View inflateView(LayoutInflater inflater, ViewGroup container);
}
