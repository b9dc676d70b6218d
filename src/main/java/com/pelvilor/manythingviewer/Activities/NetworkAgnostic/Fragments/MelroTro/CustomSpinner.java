/*
 * A spinner that, once a listener is registered through setOnItemSelectedEvenIfUnchangedListener,
 * calls it on every setSelection(int) call, passing null for parent and view and 0 for the id, so
 * that listener can rely only on the position.
 */
package com.pelvilor.manythingviewer.Activities.NetworkAgnostic.Fragments.MelroTro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    public AdapterView.OnItemSelectedListener onItemSelectedListener;

    public CustomSpinner(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    // Notifies the listener even when the selected position did not change.
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (onItemSelectedListener != null){
            // Runs after super.setSelection, so the spinner already holds the new position when
            // the listener is called.
            onItemSelectedListener.onItemSelected(null, null, position, 0);
        }
    }
}
