package app.mvp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View holder of a screen: subclasses inflate the layout, BasePresenterFragment stores it in
 * rootView. The plain holder inflates nothing, so its fragment gets no view and no presenter.
 */
public class ViewImpl implements ViewBase {
    public View rootView;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
}
