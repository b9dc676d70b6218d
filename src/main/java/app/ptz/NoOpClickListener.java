/*
 * Click listener that ignores every click; PtzControls attaches it to the ptzController view.
 */
package app.ptz;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
