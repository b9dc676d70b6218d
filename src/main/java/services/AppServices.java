package services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.lang.ref.WeakReference;

import account.Account;
import app.core2.CryptoHelper;
import config.AppConfig;

/**
 * Sign-in services: the current account, the saved credentials and the demo session.
 */
public final class AppServices {
    public static final AppServices INSTANCE = new AppServices();
    /** Set once an Azure SSO login has completed. */
    public static boolean ssoLoggedIn;
    public static Account account;
    public WeakReference<Activity> activity;

    public static synchronized Account getAccount() {
        if (account == null) {
            account = new Account();
        }
        return account;
    }

    /** Keeps the screen that signs in, for decrypting the saved password with its key store. */
    public final void attach(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public final void startDemo() {
        getAccount().demo = true;
    }

    /** False while a demo session runs. */
    public final boolean isEnabled() {
        return getAccount().isFullAccount();
    }

    /** The e-mail stored by the last successful login ("user"); the demo account's in a demo session. */
    public final String getSavedUsername() {
        return getAccount().demo ? AppConfig.demoEmail : prefs().getString("user", "");
    }

    /** The password stored by the last login, decrypted when the key store encrypted it; the demo account's in a demo session. */
    public final String getSavedPassword() {
        if (getAccount().demo) {
            return AppConfig.demoPassword;
        }
        String stored = prefs().getString("password", "");
        Activity current = activity != null ? activity.get() : null;
        if (CryptoHelper.keyStoreReady && current != null && !stored.isEmpty()) {
            return new CryptoHelper(current).decrypt(stored);
        }
        return stored;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(PelvilorApplication.appContext);
    }
}
