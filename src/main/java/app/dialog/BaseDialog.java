/*
 * Base for the app's dialog bodies. A subclass passes a layout and the owning InfoDialogFragment,
 * and the constructor copies the fragment's inflater, container and listener before calling
 * populate to build the views. The two wrappers give subclasses the fragment's arguments and
 * cancel flag.
 */
package app.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;

public abstract class BaseDialog {

    public View rootView;
    public TextView titleView;
    public TextView contentView;
    public final LayoutInflater inflater;
    public final ViewGroup container;
    public final InfoDialogFragment.DialogListener listener;
    public final int layoutRes;
    public final InfoDialogFragment dialog;

    /**
     * Field initializers run before the constructor body, so these three typefaces are already set
     * when populate is called.
     */
    public final Typeface titleTypeface = PelvilorUtils.getTypefaceByIndex(1);
    public final Typeface contentTypeface = PelvilorUtils.getTypefaceByIndex(0);
    public final Typeface buttonTypeface = PelvilorUtils.getTypefaceByIndex(2);


    public final Bundle getArguments(){
        return dialog.getArguments();
    }
    public final void setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
    }

    /**
     * The fragment's inflater, container and listener must be set before this runs, because they
     * are read only once, here.
     */
    public BaseDialog(int layoutRes, InfoDialogFragment dialog) {
        this.inflater = dialog.inflater;
        this.container = dialog.container;
        this.listener = dialog.listener;
        this.layoutRes = layoutRes;
        this.dialog = dialog;
        // populate runs inside this constructor, before any subclass field initializer, so
        // subclasses keep their state in locals or in the inherited fields.
        populate();
    }

    public abstract void populate();

}
