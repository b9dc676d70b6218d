/*
 * Copies the cloud id picked in the fragment's spinner into the cloud id text field and puts the
 * cursor at its end, so the user can keep typing after it.
 */
package melroTro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.pelvilor.manythingviewer.R;

public final class CloudIdSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final MelroTroFragment fragment;
    public final View rootView;

    public CloudIdSpinnerListener(MelroTroFragment melroTroFragment, View view) {
        this.fragment = melroTroFragment;
        this.rootView = view;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Position i indexes fragment.cloudIds, the same list the spinner's adapter is built from. For
     * example, picking the second row copies cloudIds.get(1). rootView is the fragment view passed
     * at construction.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        ((EditText) this.rootView.findViewById(R.id.melroTro)).setText(this.fragment.cloudIds.get(i));
        ((EditText) this.rootView.findViewById(R.id.melroTro)).setSelection(this.fragment.cloudIds.get(i).length());
    }
}
