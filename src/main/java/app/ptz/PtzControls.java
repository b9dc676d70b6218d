/*
 * Holds the PTZ panel's views, which the constructor finds once under root, along with the
 * activity's private preferences and the current mode. bindListeners attaches single-step or
 * continuous listeners according to mode. enableAllButtons and disableButton change a button's
 * alpha, clickability and image; both look the button up through findButtonByName, using the same
 * action strings that PtzController sends. The constructor expects the activity to be a
 * BaseActivity.
 */
package app.ptz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.core.MiscHelpers;
import app.ui.handlers.BaseActivity;

public final class PtzControls {
    /**
     * ContinuousModeListener writes this and bindListeners reads it; for any value other than 0 or
     * 1, bindListeners attaches nothing.
     */
    public int mode = 0; // 0 = single-step, 1 = continuous
    public final View root;
    public final View upButton;
    public final View downButton;
    public final View leftButton;
    public final View rightButton;
    public final View stopButton;
    public final View zoomInButton;
    public final View zoomOutButton;
    public final Switch modeSwitch;
    /**
     * Comes from Activity.getPreferences, so this file belongs to this activity alone and the
     * saved ContinuousModeState is not shared with other activities.
     */
    public final SharedPreferences preferences;
    public final BaseActivity activity;

    public PtzControls(Activity activity, View root) {
        this.root = root;
        this.upButton = root.findViewById(R.id.ptzup);
        this.downButton = root.findViewById(R.id.ptzdown);
        this.leftButton = root.findViewById(R.id.ptzleft);
        this.rightButton = root.findViewById(R.id.ptzright);
        this.stopButton = root.findViewById(R.id.ptzstop);
        this.zoomInButton = root.findViewById(R.id.ptzZoomIn);
        this.zoomOutButton = root.findViewById(R.id.ptzZoomOut);
        this.modeSwitch = (Switch) root.findViewById(R.id.ptzmodeswitch);
        this.preferences = activity.getPreferences(Context.MODE_PRIVATE);
        this.activity = (BaseActivity) activity;

        // Each applyTypefaceAndFind call receives the view returned by the call before it, and the
        // chain ends at the ptzController view. Giving that view a listener makes it clickable, so
        // it takes taps that would otherwise reach the views beneath it.
        TextView ptzMode = (TextView) root.findViewById(R.id.ptzmode);
        TextView zoomText = (TextView) MiscHelpers.applyTypefaceAndFind(1, ptzMode, root, R.id.zoomText);
        MiscHelpers.applyTypefaceAndFind(1, zoomText, root, R.id.ptzController).setOnClickListener(new NoOpClickListener());
    }

    // Restore PTZ button images
    public static void applyArrowImage(View view) {
        // Full opacity and clickability undo what disableButton set (alpha 0.2, not clickable).
        if (view != null) {
            view.setAlpha(1.0F);
            view.setClickable(true);
        }
        Integer iconId = 0;
        // The stop button gets back only its alpha and clickability; the arrow and zoom buttons
        // also get their unshaded drawables back.
        if (view.getId() != R.id.ptzstop) {
            if (view.getId() == R.id.ptzup) {
                iconId = R.drawable.ptz_arrow_up;
            } else if (view.getId() == R.id.ptzdown) {
                iconId = R.drawable.ptz_arrow_down;
            } else if (view.getId() == R.id.ptzleft) {
                iconId = R.drawable.ptz_arrow_left;
            } else if (view.getId() == R.id.ptzright) {
                iconId = R.drawable.ptz_arrow_right;
            } else if (view.getId() == R.id.ptzZoomIn) {
                iconId = R.drawable.ptz_zoom_in;
            } else if (view.getId() == R.id.ptzZoomOut) {
                iconId = R.drawable.ptz_zoom_out;
            } else {
                iconId = view.getId();
            }
            ((ImageView) view).setImageResource(iconId);
        }
    }

    // Re-enable every PTZ button and restore its normal image
    public void enableAllButtons() {
        // Both prefixes of each direction are passed, and findButtonByName maps them to the same
        // view, so each of the six movement buttons is restored twice. The stop button is not
        // touched here.
        applyArrowImage(findButtonByName("ptz_up"));
        applyArrowImage(findButtonByName("ptz_left"));
        applyArrowImage(findButtonByName("ptz_right"));
        applyArrowImage(findButtonByName("ptz_down"));
        applyArrowImage(findButtonByName("ptz_in"));
        applyArrowImage(findButtonByName("ptz_out"));

        applyArrowImage(findButtonByName("ptzstart_up"));
        applyArrowImage(findButtonByName("ptzstart_left"));
        applyArrowImage(findButtonByName("ptzstart_right"));
        applyArrowImage(findButtonByName("ptzstart_down"));
        applyArrowImage(findButtonByName("ptzstart_in"));
        applyArrowImage(findButtonByName("ptzstart_out"));
    }

    /**
     * Maps an action string to its button. "ptz_X" and "ptzstart_X" give the same view, "ptz_stop"
     * gives the stop button and any other string gives null. name must not be null.
     */
    public View findButtonByName(String name) {

        if (name.equals("ptz_up")) {
            return upButton;
        }
        if (name.equals("ptzstart_up")) {
            return upButton;
        }
        if (name.equals("ptz_down")) {
            return downButton;
        }
        if (name.equals("ptzstart_down")) {
            return downButton;
        }
        if (name.equals("ptz_left")) {
            return leftButton;
        }
        if (name.equals("ptzstart_left")) {
            return leftButton;
        }
        if (name.equals("ptz_right")) {
            return rightButton;
        }
        if (name.equals("ptzstart_right")) {
            return rightButton;
        }
        if (name.equals("ptz_in")) {
            return zoomInButton;
        }
        if (name.equals("ptzstart_in")) {
            return zoomInButton;
        }
        if (name.equals("ptz_out")) {
            return zoomOutButton;
        }
        if (name.equals("ptzstart_out")) {
            return zoomOutButton;
        }
        if (name.equals("ptz_stop")) {
            return stopButton;
        }

        return null;
    }

    // Grey out a button, show its shaded image and make it unclickable
    public void disableButton(String name) {

        // Left at 0 only when the button is null or is the stop button, and in both cases the
        // value goes unused.
        Integer iconId = 0;
        // An unknown name yields null, so the call then changes nothing.
        View button = findButtonByName(name);

        if (button != null) {
            // Alpha 0.2 and no clicks together mark the button as unusable; applyArrowImage
            // reverses both.
            button.setAlpha(0.2F);
            button.setClickable(false);
            // The stop button is dimmed but keeps its image; each other button switches to the
            // shaded version of its drawable.
            if (button.getId() != R.id.ptzstop) {
                if (button.getId() == R.id.ptzup) {
                    iconId = R.drawable.ptz_arrow_up_shaded;
                } else if (button.getId() == R.id.ptzdown) {
                    iconId = R.drawable.ptz_arrow_down_shaded;
                } else if (button.getId() == R.id.ptzleft) {
                    iconId = R.drawable.ptz_arrow_left_shaded;
                } else if (button.getId() == R.id.ptzright) {
                    iconId = R.drawable.ptz_arrow_right_shaded;
                } else if (button.getId() == R.id.ptzZoomIn) {
                    iconId = R.drawable.ptz_zoom_in_shaded;
                } else if (button.getId() == R.id.ptzZoomOut) {
                    iconId = R.drawable.ptz_zoom_out_shaded;
                } else {
                    iconId = button.getId();
                }
                ((ImageView) button).setImageResource(iconId);
            }
        }
    }

    // Attach click listeners depending on PTZ controls mode
    public void bindListeners(PtzCommands controller) {
        // setOnClickListener replaces the view's single listener instead of adding another, so
        // calling this again after a mode change drops the old bindings.
        View upButton = this.upButton;
        View downButton = this.downButton;
        View leftButton = this.leftButton;
        View rightButton = this.rightButton;
        View zoomInButton = this.zoomInButton;
        View zoomOutButton = this.zoomOutButton;
        View stopButton = this.stopButton;
        int mode = this.mode;
        // Single-step codes, as read by each listener's switch: up 1 and down 2 on
        // PtzActionClickListener (tilt up, tilt down); left 0, right 1 and zoom in 2 on
        // PtzSideClickListener (pan left, pan right, zoom in); zoom out 0 on
        // PtzActionClickListener.
        if (mode == 0) {
            // Single-step mode, hide stop button
            upButton.setOnClickListener(new PtzActionClickListener(controller, 1));
            downButton.setOnClickListener(new PtzActionClickListener(controller, 2));
            leftButton.setOnClickListener(new PtzSideClickListener(controller, 0));
            rightButton.setOnClickListener(new PtzSideClickListener(controller, 1));
            zoomInButton.setOnClickListener(new PtzSideClickListener(controller, 2));
            zoomOutButton.setOnClickListener(new PtzActionClickListener(controller, 0));

            // GONE also frees the button's space in the layout, which INVISIBLE would not do.
            stopButton.setOnClickListener(null);
            stopButton.setVisibility(View.GONE);

        } else if (mode == 1) {
            // Continuous mode, show stop button
            upButton.setOnClickListener(new PtzStopClickListener(this, controller, 1));
            // In continuous mode each press re-enables all buttons and then sends a "ptzstart_*"
            // command. Down uses dispatch kind 0, left kind 2 and right kind 1. Up and zoom in use
            // stop-listener kinds 1 and 2, and zoom out uses the reset listener.
            downButton.setOnClickListener(new PtzDispatchClickListener(0, this, controller));
            leftButton.setOnClickListener(new PtzDispatchClickListener(2, this, controller));
            rightButton.setOnClickListener(new PtzDispatchClickListener(1, this, controller));
            zoomInButton.setOnClickListener(new PtzStopClickListener(this, controller, 2));
            zoomOutButton.setOnClickListener(new PtzResetClickListener(this, controller));

            // Kind 0 re-enables the buttons and sends "ptz_stop" through stop(), which ends the
            // continuous move.
            stopButton.setOnClickListener(new PtzStopClickListener(this, controller, 0));
            stopButton.setVisibility(View.VISIBLE);
        }
    }
}
