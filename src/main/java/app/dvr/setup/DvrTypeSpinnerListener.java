/*
 * Reacts to a choice in the recorder-type spinner of AddDvrFragment by writing the chosen label
 * into the type field and the matching model's default username into the username field.
 */
package app.dvr.setup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

/**
 * Listener for the DVR Type selector on the Add DVR screen
 */
public final class DvrTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * Named presenter, but it holds the AddDvrFragment whose model lists and layout this listener
     * reads.
     */
    public final AddDvrFragment presenter;
    public final View view;

    public DvrTypeSpinnerListener(AddDvrFragment presenter, View view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
        // The type field is found through the root view given at construction, while the username
        // field is found through the fragment's layout factory.
        TextView typeTextView = view.findViewById(R.id.typeLayout);
        typeTextView.setText(presenter.modelNames.get(position));
        // position indexes modelNames, which parallels dvrModels; the labels are compared with
        // equals, so if two models shared a label, the last match would set the username.
        for (AddDvrFragment.DvrModel model : presenter.dvrModels) {
            if (model.label.equals(presenter.modelNames.get(position))) {
                EditText editText = ((AddDvrLayoutFactory) presenter.view).rootView.findViewById(R.id.usernameEditText);
                editText.setText(model.defaultUsername);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
