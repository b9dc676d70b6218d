/*
 * Sets up the camera list screen: inflateView inflates the fragment layout and gives its
 * RecyclerView a vertical linear layout with matching dividers, and getAdapter later reads back
 * whatever adapter is attached to that same list. The type parameter A only shapes the cast in
 * getAdapter; nothing here creates or sets an adapter.
 */
package app.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import app.mvp.ViewImpl;

/**
 * Shows the camera list in a RecyclerView.
 */
public final class CameraListFragment<A extends RecyclerView.Adapter> extends ViewImpl {
    /**
     * Inflate view content
     * @param inflater inflater
     * @param parent parent view
     * @return inflated view
     */
    @Override
    public final View inflateView(LayoutInflater inflater, ViewGroup parent) {
        // Inflate the layout template.
        View v = inflater.inflate(R.layout.fragment_na_camera_list, parent, false);

        // Setup list item manager and dividers for RecyclerView.
        RecyclerView recyclerView = v.findViewById(R.id.cameraList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(v.getContext());
        // The divider takes its orientation from the layout manager, so both stay on the same
        // axis; changing one without the other would draw dividers across the wrong direction.
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
                v.getContext(), layoutManager.getOrientation());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);

        // Return fragment view.
        return v;
    }

    /**
     * Get RecyclerView adapter
     * @return RecyclerView adapter
     */
    public final A getAdapter() {
        // Works only after inflateView has produced rootView; the cast to A is unchecked, so a
        // mismatched type surfaces at the caller, and a list with no adapter set gives null.
        return (A)((RecyclerView)rootView.findViewById(R.id.cameraList)).getAdapter();
    }
}
