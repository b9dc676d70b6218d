package account;

import android.graphics.Color;

import com.pelvilor.manythingviewer.Classes.license.LicenseChecker;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;

/**
 * The signed-in account as the screens see it: its brand colours and what it may do. A demo
 * session (AppServices.startDemo) is not a full account.
 */
public class Account {

    /** Brand colours: primary (buttons) and secondary (navigation), and the gradient between them. */
    public static final class Colours {
        public final String primary;
        public final String secondary;
        public final int gradientStart;
        public final int gradientEnd;

        public Colours(String primary, String secondary) {
            this.primary = primary;
            this.secondary = secondary;
            this.gradientStart = Color.parseColor(primary);
            this.gradientEnd = Color.parseColor(secondary);
        }
    }

    public Colours colours = buildColours();
    public boolean demo;

    /** Builds the colours from the session's current colours (installer or distributor ones). */
    public Colours buildColours() {
        AccountManager session = AccountManager.instance;
        return new Colours(session.primaryColour, session.accentColour);
    }

    public boolean isFullAccount() {
        return !demo;
    }

    /** PTZ and two-way audio rows are offered to full accounts only. */
    public boolean supportsCameraControls() {
        return isFullAccount();
    }

    /** Labels of the recorder video quality options ("NVRMode"), in the order of getBackendValues. */
    public String[] getBackendLabels() {
        return new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.SD), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2MP)};
    }

    public Object[] getBackendValues() {
        return new Integer[]{0, 1};
    }

    /** Labels of the live quality options ("LiveVideoQuality"): index 1 (true) is the main stream. */
    public String[] getExtraLabels() {
        return new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.SD), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2MP)};
    }

    public Object[] getExtraValues() {
        return new Boolean[]{false, true};
    }

    /** Describes the recording qualities the account's licence allows. */
    public String getQualityInfo() {
        AccountManager session = AccountManager.instance;
        return session.licenseInfo != null ? LicenseChecker.describeLicense(session.licenseInfo) : "";
    }
}
