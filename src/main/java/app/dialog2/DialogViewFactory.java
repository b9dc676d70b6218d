/*
 * Base for the per-type dialog builders. Each subclass gets the owning fragment and parent
 * container, inflates its own layout in createView and can use the three typefaces fetched here.
 */
package app.dialog2;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import app.pelvilor.util.PelvilorUtils;

public abstract class DialogViewFactory {

    public final MessageDialogFragment fragment;
    public final ViewGroup container;
    /**
     * Fetched once per factory instance, when it is constructed.
     */
    public final Typeface titleTypeface = PelvilorUtils.getTypefaceByIndex(2);
    public final Typeface mediumTypeface = PelvilorUtils.getTypefaceByIndex(1);
    public final Typeface regularTypeface = PelvilorUtils.getTypefaceByIndex(0);

    public DialogViewFactory(MessageDialogFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
    }

    public abstract View createView();
}
