/*
 * Fragment that shows WrongAccountViewFactory's layout and attaches a retry click handler to its
 * retry button holder once the view is ready.
 */
package ui.wrongaccount;

import android.view.View;

import com.pelvilor.manythingviewer.R;

import app.ui.handlers.ButtonClickHandler;
import app.ui.handlers.BasePresenterFragment;

import app.mvp.ViewBase;

public class WrongAccountFragment extends BasePresenterFragment {
    public static final int flagZero;
    /**
     * Created with the fragment and reused each time a view is ready.
     */
    public final ButtonClickHandler retryClickListener = new ButtonClickHandler(6, this);

    static {
        flagZero = 0;
    }

    @Override
    public final void onViewReady(View view) {
        view.findViewById(R.id.retryButtonHolder).setOnClickListener(this.retryClickListener);
    }

    @Override
    public final ViewBase createView() {
        return new WrongAccountViewFactory();
    }
}
