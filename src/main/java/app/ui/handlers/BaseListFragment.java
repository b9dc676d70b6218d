/*
 * Attaches a RecyclerView adapter for list fragments. The base fragment's onResume calls
 * onViewReady, which looks up the RecyclerView with id cameraList in the inflated root view. If
 * that view is missing, it throws IllegalStateException. If the view has no adapter yet, it sets
 * one made by createAdapter.
 */
package app.ui.handlers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import callbacks.FragmentCallbacks;
import app.mvp.Presenter;
import app.mvp.ViewBase;
import app.mvp.ViewImpl;

public abstract class BaseListFragment<P extends Presenter,VP extends ViewBase,C extends FragmentCallbacks> extends BasePresenterFragment<P,VP,C>{

    /**
     * Holds the last adapter from createAdapter, and stays null until onViewReady finds a
     * RecyclerView without one.
     */
    public RecyclerView.Adapter adapter;

    public RecyclerView.Adapter getAdapter2(){
        return adapter;
    }

    /**
     * Called only while the RecyclerView has no adapter.
     */
    public abstract RecyclerView.Adapter createAdapter();

    @Override
    public void onViewReady(View view) {
        RecyclerView recyclerView = (RecyclerView)((ViewImpl)this.view).rootView.findViewById(R.id.cameraList);
        if(recyclerView == null) throw new IllegalStateException("PelvilorListFragment must have a RecyclerView!!!");
        // A new view gets its adapter; a resume keeps the one it has, with the list and its scroll position.
        if(recyclerView.getAdapter() == null) {
            adapter = createAdapter();
            recyclerView.setAdapter(getAdapter2());
        }
    }

}
