package ui.elevation;

import android.content.Context;
import android.util.TypedValue;

import com.google.android.material.R;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Theme values are read once here, so a later theme change needs a new instance.
 */
public final class ElevationOverlayConfig {
    public final boolean elevationOverlayEnabled;
    public final int elevationOverlayColor;
    public final int surfaceColor;
    public final float density;

    /**
     * Any attribute the theme does not resolve falls back to false or 0, so a theme without these
     * attributes leaves the overlay disabled.
     */
    public ElevationOverlayConfig(Context context) {
        TypedValue enabledValue = MaterialAttributes.resolve(context, R.attr.elevationOverlayEnabled);
        boolean enabled = false;
        // 18 is a boolean attribute value
        if (enabledValue != null && enabledValue.type == 18 && enabledValue.data != 0) {
            enabled = true;
        }
        this.elevationOverlayEnabled = enabled;
        TypedValue colorValue = MaterialAttributes.resolve(context, R.attr.elevationOverlayColor);
        this.elevationOverlayColor = colorValue != null ? colorValue.data : 0;
        TypedValue surfaceValue = MaterialAttributes.resolve(context, R.attr.colorSurface);
        this.surfaceColor = surfaceValue != null ? surfaceValue.data : 0;
        this.density = context.getResources().getDisplayMetrics().density;
    }

}
