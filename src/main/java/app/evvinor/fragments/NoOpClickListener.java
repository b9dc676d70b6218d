/*
 * Click listener whose onClick does nothing, so a view given it accepts taps without running any
 * action.
 */
package app.evvinor.fragments;

import android.view.View;

public final class NoOpClickListener implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
    }
}
