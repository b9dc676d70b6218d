package app.ui.handlers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import callbacks.FragmentCallbacks;
import app.dialog2.MessageDialogFragment;
import app.live.MetadataQueue;
import app.mvp.Presenter;
import app.mvp.BasePresenter;
import app.tasks.DialogUpdateTask;
import app.pelvilor.util.PelvilorUtils;
import app.mvp.ViewBase;
import app.mvp.ViewImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base fragment that builds a view holder and a presenter and forwards lifecycle calls to the
 * presenter.
 */
public abstract class BasePresenterFragment<P extends Presenter,VP extends ViewBase,C extends FragmentCallbacks> extends Fragment{

    // Fragments that inflate their own layout in onCreateView keep these defaults.
    public VP view = (VP) new ViewImpl();

    public P presenter = (P) new BasePresenter<>(null, null);
    public C callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the callbacks type, callbacks stays null and
            // openRequest will fail when it reads it.
            callbacks = (C)context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VP currentView = createView();
        view = currentView;
        View returnView = currentView.inflateView(inflater, container);
        // The presenter is only created when inflation returned a view, so it stays the default
        // one when there is no root view.
        if(returnView!=null){
            ((ViewImpl)currentView).rootView = returnView;
            presenter = createPresenter();
        }
        else {
            ((ViewImpl)currentView).rootView = null;
        }
        return returnView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(this.presenter != null)
            this.presenter.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike the stop path, this assumes a presenter exists.
        this.presenter.pause();
    }

    @Override
    public void onResume() {

        super.onResume();
        try{
            ((FragmentCallbacks)(getActivity())).setCurrentFragment(this);
            onViewReady(((ViewImpl)view).rootView);
        } catch (ClassCastException cce){
            throw new ClassCastException("Activity must implement FragmentInterface");
        }
        // The presenter starts only after the host knows the current fragment and onViewReady has
        // run.
        this.presenter.start();
    }


    public void onViewReady(View view){
    }


    /**
     * Creates the presenter for the inflated view.
     */
    public P createPresenter(){
        // The default presenter drives no view and has no host; subclasses whose P is not
        // BasePresenter must override this.
        P p =  (P) new BasePresenter<>(null, null);
        return p;
    }

    /**
     * Creates the view holder for this fragment.
     */
    public VP createView(){
        // The default view holder is a ViewImpl; subclasses whose VP differs must override this.
        VP p =  (VP) new ViewImpl();
        return p;

    }



    /**
     * Use this to run something on the GUI thread
     */
    @Deprecated
    public final void runOnUi() {
        if(getActivity()==null) return;
        getActivity().runOnUiThread(new DialogUpdateTask(7,this));
    }

    @Deprecated
    public MessageDialogFragment dialog;

    /**
     * Does nothing when the fragment has no activity or the dialog is null.
     * @param dialogFragment the dialog to handle.
     */
    public final void showDialog(MessageDialogFragment dialogFragment){
        if(getActivity()==null) return;
        if(dialogFragment != null)
            dialogFragment.dismissAllowingStateLoss();

    }

    /**
     * Use this to open an alert dialog.
     * You can define a type, a title and a description.
     */
    public final MessageDialogFragment openRequest(String t, String title, int type, MessageDialogFragment.DialogResultListener listener){
        // activity check
        if( getActivity() == null || callbacks.getVisibleFragment() != this || this.isDetached() ) return null;


        MessageDialogFragment newFragment = MessageDialogFragment.newInstanceWithFactory(t,title,type,listener);
        try {
            // The current time is used as the dialog tag. Showing can throw IllegalStateException
            // once state is saved, which returns null.
            newFragment.show(getFragmentManager(), Long.toString(System.currentTimeMillis()));
        } catch( IllegalStateException e ){
            e.toString();
            return null;
        }
        return newFragment;

    }

    /**
     * Queues an error_popup metadata entry with "desc-title" as its action, then tries to show the
     * dialog, which may not appear.
     */
    public final void reportError(String desc,String title, int type, MessageDialogFragment.DialogResultListener listener){
        //report error action
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("action",desc + "-" + title);
        }catch (JSONException jsone){

        }
        MetadataQueue.instance.addEvent(MetadataQueue.instance.eventBuilder.makeValueEvent("error_popup",jsonObject),true);
        openRequest(desc,title, type,listener);
    }

    /**
     * Use this to show an alert dialog.
     * @param title is the dialog title.
     * @param message to display.
     */
    @Deprecated
    public final void showMessage(final int timeout, final String title, final String message) {
        //don't run the task if the activity is null.
        if(getActivity()==null) return;
        getActivity().runOnUiThread(new DialogShowRunnable(this, title,message));
    }

    /**
     * Use this to show a Toast.
     * @param message is what it says on the tin.
     */
    @Deprecated
    public final void showToast(String message) {
        if(getActivity()==null) return;
        getActivity().runOnUiThread(new MessageDialogRunnable(this, message));
    }

    /**
     * Returns the number of columns in this frame. By default, the value will be 1,
     * subclasses can override this function.
     */
    public int getColumnCount(){
        return 1;
    }

    /**
     * Safely gets a string from android resources
     * @param id to use
     * @return the string
     */
    public final String getStringSafe(int id){
        // Returns an empty string instead of a lookup when there is no activity or the fragment is
        // detached.
        if(getActivity() == null || this.isDetached()) return "";
        String ret = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, id);
        return ret;
    }

    @Deprecated
    public final CAInstallationActivity getInstallationActivity(){
        if(getActivity() != null){
            final CAInstallationActivity caInstallationActivity = (CAInstallationActivity)getActivity();
            return  caInstallationActivity;
        }
        return null;
    }

}
