/*
 * Builds the channel list screen's view: it inflates the layout, then gives its cameraList
 * RecyclerView a linear layout and a divider drawn along that layout's orientation. No adapter is
 * set here, yet the list fragment's onViewReady casts getAdapter() from this same RecyclerView, so
 * an adapter must be attached before that runs.
 */
package app.iot2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import app.mvp.ViewImpl;

public final class CameraListViewProvider<A extends RecyclerView.Adapter> extends ViewImpl {
    @Override // app.layout.ViewImpl
    public final View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View viewInflate = layoutInflater.inflate(R.layout.fragment_na_camera_list, viewGroup, false);
        RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(R.id.cameraList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(viewInflate.getContext());
        Context context = viewInflate.getContext();
        DividerItemDecoration divider = new DividerItemDecoration(context, linearLayoutManager.getOrientation());
        recyclerView.setLayoutManager(linearLayoutManager);
        // An index of -1 appends the divider after any decorations already added.
        recyclerView.addItemDecoration(divider, -1);
        return viewInflate;
    }
}
